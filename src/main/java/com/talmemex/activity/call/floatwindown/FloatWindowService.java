/*
 * Service that shows the overlay window with the name and number from its start intent and removes
 * the window when the service is destroyed. Each start command passes the values to
 * MyWindowManager, which updates an existing window. START_NOT_STICKY keeps the system from
 * recreating the service with a null intent after killing it.
 */
package com.talmemex.activity.call.floatwindown;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quamelio.my_library.util.Logger;

/**
 * 回拨来电响铃时显示悬浮窗（被叫的名字和号码，Intent的name、number），服务停止时移除
 */
public class FloatWindowService extends Service {

	private static final String TAG = "FloatWindowService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String name = null;
		String number = null;
		if (intent != null) {
			name = intent.getStringExtra("name");
			number = intent.getStringExtra("number");
		}
		Logger.i(TAG, "show float window: " + name + " " + number);
		MyWindowManager.createBigWindow(getApplicationContext(), name, number);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		MyWindowManager.removeBigWindow(getApplicationContext());
		super.onDestroy();
	}
}
