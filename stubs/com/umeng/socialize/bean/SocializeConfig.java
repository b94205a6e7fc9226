package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.List;

/**
 * 替身：外部分享库（com.umeng.socialize）的分享设置：只记下设的登录处理器和平台。
 */
public class SocializeConfig {
	private UMSsoHandler ssoHandler;
	private List<SHARE_MEDIA> platforms;

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandler = handler;
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		// Stored but never read, so the chooser in openShare is not limited to these platforms.
		this.platforms = Arrays.asList(platforms);
	}
}
