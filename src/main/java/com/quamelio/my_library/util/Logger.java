/*
 * Thin wrappers over android.util.Log. Each level writes only when FrameworkConfig reports that
 * printing is on.
 */
package com.quamelio.my_library.util;

import android.util.Log;

import com.quamelio.my_library.cfg.FrameworkConfig;

/**
 * @ClassName: Logger
 * @Description: 日志输出，是否输出由FrameworkConfig.isPrintLog()（project.properties的PrintLog）决定
 */
public class Logger {

	public static void v(String tag, String msg) {
		// The flag is read on every call, so a change in the config takes effect at once.
		if (FrameworkConfig.getInstance().isPrintLog()) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (FrameworkConfig.getInstance().isPrintLog()) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (FrameworkConfig.getInstance().isPrintLog()) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (FrameworkConfig.getInstance().isPrintLog()) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (FrameworkConfig.getInstance().isPrintLog()) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
