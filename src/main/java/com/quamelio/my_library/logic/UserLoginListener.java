package com.quamelio.my_library.logic;

/**
 * 用户登录监听器
 *
 */
public interface UserLoginListener {
	
	/**
	 * 本地帐户登录失败
	 * @param errorMsg
	 */
	void localLoginFailed(UserLoginErrorMsg errorMsg);
	
	/**
	 * 服务器登录失败
	 * @param errorMsg
	 */
	void serverLoginFailed(String errorMsg);
	
	/**
	 * 登录成功
	 * @param userInfo  返回部分重要用户信息
	 */
	void loginSuccess(String[] userInfo);
	
}
