package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 替身：外部工具库（com.lidroid.xutils）的图片加载回调，在主线程上调用。
 */
public abstract class BitmapLoadCallBack<T extends View> {

	/** 开始加载 */
	public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
	}

	/** 图片已解码 */
	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);
}
