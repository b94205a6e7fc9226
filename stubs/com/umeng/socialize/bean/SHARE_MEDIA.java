package com.umeng.socialize.bean;

/**
 * 替身：外部分享库（com.umeng.socialize）的分享平台，只有本应用用到的几个。
 */
public enum SHARE_MEDIA {
	WEIXIN_CIRCLE, WEIXIN, QQ, SMS, SINA
}
