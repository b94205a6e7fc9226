package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * 替身：外部分享库（com.umeng.socialize）中一个平台的处理器，只记下自己（不留住 Activity）。
 */
public class QZoneSsoHandler extends UMSsoHandler {

	/**
	 * The arguments are ignored; nothing is registered with the platform.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
