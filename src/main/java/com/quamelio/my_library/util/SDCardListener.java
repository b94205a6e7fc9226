/*
 * Tells whether external storage is mounted with read and write access.
 */
package com.quamelio.my_library.util;

import android.os.Environment;

/**
 * @ClassName: SDCardListener
 * @Description: SD卡状态
 */
public class SDCardListener {

	/** SD卡是否已挂载可读写 */
	public static boolean isSDCardAvailable() {
		// Read-only mounts and removed cards both give false, because only the exact MEDIA_MOUNTED
		// state matches.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
