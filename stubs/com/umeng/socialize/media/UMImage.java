package com.umeng.socialize.media;

import android.content.Context;

/**
 * 替身：外部分享库（com.umeng.socialize）的分享图片（资源图）。
 */
public class UMImage {
	private final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
