package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * 替身：外部分享库（com.umeng.socialize）中一个平台的处理器，只记下自己和设的目标网址（不留住 Activity）。
 */
public class UMQQSsoHandler extends UMSsoHandler {
	private String targetUrl;

	/**
	 * The arguments are ignored; nothing is registered with the platform.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
