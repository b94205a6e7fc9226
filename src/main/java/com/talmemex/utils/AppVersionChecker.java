package com.talmemex.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.quamelio.my_library.util.Logger;

/**
 * 解析 version.jsp 的应答（AppVersionController 放在 Message.obj 的 Bundle 里，"result" 为 "0|密钥"）
 */
public class AppVersionChecker {

	private static final String TAG = AppVersionChecker.class.getCanonicalName();

	/**
	 * 版本信息：登录签名用的 DES 密钥
	 */
	public static class AppVersionBean {

		private String secretKey;

		public String getSecretKey() {
			return secretKey;
		}
	}

	/**
	 * 从版本应答中取出密钥；应答不是 "0|密钥" 时密钥为 null
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static AppVersionBean parseVersionInfo(Context context, Message msg) {
		AppVersionBean bean = new AppVersionBean();
		String result = ((Bundle) msg.obj).getString("result");
		Logger.d(TAG, "version result : " + result);
		if (result != null) {
			String[] datas = result.split("\\|");
			if ("0".equals(datas[0]) && datas.length > 1) {
				bean.secretKey = datas[1];
			}
		}
		return bean;
	}
}
