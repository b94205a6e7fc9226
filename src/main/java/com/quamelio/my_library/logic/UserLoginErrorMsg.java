package com.quamelio.my_library.logic;

/**
 * 用户登录结果信息
 *
 */
public enum UserLoginErrorMsg {
	/**
	 * 未知信息
	 */
	UNKNOWN,
	/**
	 * 请求超时
	 */
	TIMEOUT,
	/**
	 * 无网络连接
	 */
	NO_NETWORK,
	/**
	 * 网络链接错误
	 */
	CONN_NETWORK_FAILED,
	/**
	 * 服务器中心错误
	 */
	SERVER_ERROR,
	/**
	 * 本地用户帐号或密码错误或不存在
	 */
	USER_INFO_ERROR
}
