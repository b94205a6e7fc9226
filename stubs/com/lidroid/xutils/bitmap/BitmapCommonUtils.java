package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 替身：外部工具库（com.lidroid.xutils）的图片工具，只有本应用调用的 getScreenSize。
 */
public class BitmapCommonUtils {

	private BitmapCommonUtils() {
	}

	/** 屏幕的像素尺寸 */
	public static BitmapSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new BitmapSize(dm.widthPixels, dm.heightPixels);
	}
}
