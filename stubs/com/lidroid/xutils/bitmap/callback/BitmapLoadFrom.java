package com.lidroid.xutils.bitmap.callback;

/**
 * 替身：外部工具库（com.lidroid.xutils）的图片来源。替身不做缓存，图片总是按地址读取。
 */
public enum BitmapLoadFrom {
	/**
	 * The library enum also has MEMORY_CACHE and DISK_CACHE; only URI exists here.
	 */
	URI
}
