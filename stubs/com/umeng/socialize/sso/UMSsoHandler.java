package com.umeng.socialize.sso;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：外部分享库（com.umeng.socialize）的平台处理器基类：addToSocialSDK 只把自己记下。
 */
public abstract class UMSsoHandler {
	private static final List<UMSsoHandler> added = new ArrayList<UMSsoHandler>();

	public void addToSocialSDK() {
		synchronized (added) {
			added.add(this);
		}
	}
}
