/*
 * Static helpers that format times and durations. A time in milliseconds becomes HH:mm, server
 * time text becomes milliseconds, and a call duration becomes text built from localized unit
 * strings.
 */
package com.quamelio.my_library.util;

import android.content.Context;

import com.quamelio.my_library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: TimeFormatUtil
 * @Description: 时间格式化
 */
public class TimeFormatUtil {

	/** 服务器时间的格式，例如“2015-06-01 08:30:00” */
	private static final String SERVER_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public TimeFormatUtil() {
	}

	/** 毫秒转为“HH:mm” */
	public static String formatHourTime(long millis) {
		// A new SimpleDateFormat on each call, so threads share no formatter state. The default
		// time zone and locale apply.
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
	}

	/** 服务器时间（yyyy-MM-dd HH:mm:ss）转为毫秒 */
	public static long timeTOMillis(String time) throws ParseException {
		// Parsed in the device's default time zone. Text that does not match the pattern throws
		// ParseException.
		return new SimpleDateFormat(SERVER_TIME_PATTERN, Locale.getDefault()).parse(time).getTime();
	}

	/** 通话时长（秒）转为“1分5秒”，0秒为“未接通” */
	public static String formatDuration(Context context, long seconds) {
		// Negative values are treated like zero.
		if (seconds <= 0) {
			return context.getString(R.string.unconnected);
		}
		String second = context.getString(R.string.second);
		if (seconds < 60) {
			return seconds + second;
		}
		// Minutes are not capped at 60. For example, 125 seconds gives 2, the minute string, 5 and
		// the second string, and 3700 seconds gives 61 minutes and 40 seconds.
		return seconds / 60 + context.getString(R.string.minute) + seconds % 60 + second;
	}
}
