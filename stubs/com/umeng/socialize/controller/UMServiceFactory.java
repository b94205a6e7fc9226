package com.umeng.socialize.controller;

/**
 * 替身：外部分享库（com.umeng.socialize）的分享服务工厂：每次给一个新的分享服务。
 */
public class UMServiceFactory {

	private UMServiceFactory() {
	}

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
