package com.umeng.analytics;

import android.content.Context;

/**
 * 替身：外部统计库（com.umeng.analytics）的事件上报。替身不上报，什么也不做。
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	/**
	 * Empty here, so no event is recorded or sent, unlike the analytics library.
	 */
	public static void onEvent(Context context, String eventId) {
	}
}
