package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 替身：外部分享库（com.umeng.socialize）中一个平台的处理器，只记下自己和是否分享到朋友圈（不留住 Context）。
 */
public class UMWXHandler extends UMSsoHandler {
	private boolean toCircle;

	/**
	 * The arguments are ignored; nothing is registered with the platform.
	 */
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
