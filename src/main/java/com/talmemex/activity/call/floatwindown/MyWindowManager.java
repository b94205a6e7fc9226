/*
 * Holds at most one overlay view in a static field. The view is added to the window manager on the
 * first show, and later calls only update its text. bigWindow is set only after addView succeeds,
 * so isWindowShowing and removeBigWindow reflect whether a view was actually added. The close
 * button and FloatWindowService.onDestroy both call removeBigWindow. It clears the field even when
 * removal throws, so repeated calls do nothing.
 */
package com.talmemex.activity.call.floatwindown;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quamelio.my_library.util.Logger;
import com.talmemex.R;

/**
 * 回拨来电的悬浮窗（float_window_big）：由FloatWindowService创建，可重复移除
 */
public class MyWindowManager {

	private static final String TAG = "MyWindowManager";

	/** 正在显示的悬浮窗，没有时为null */
	private static View bigWindow;

	private static WindowManager mWindowManager;

	/**
	 * 显示悬浮窗（已显示时只更新名字和号码）
	 */
	public static void createBigWindow(final Context context, String name, String number) {
		if (bigWindow == null) {
			View window = LayoutInflater.from(context).inflate(R.layout.float_window_big, null);
			window.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeBigWindow(context);
				}
			});
			// A full-width overlay sized to its content and pinned to the top. FLAG_NOT_FOCUSABLE
			// leaves key input to whatever is underneath.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP;
			try {
				getWindowManager(context).addView(window, params);
				bigWindow = window;
			} catch (RuntimeException e) {
				// 没有显示在其他应用上层的权限（SYSTEM_ALERT_WINDOW）
				Logger.e(TAG, "createBigWindow: " + e);
				// Returns without setting text because no window exists. The next call tries the
				// add again.
				return;
			}
		}
		TextView tv_name = (TextView) bigWindow.findViewById(R.id.tv_name);
		TextView tv_num = (TextView) bigWindow.findViewById(R.id.tv_num);
		// Falls back to the number when the name is null or empty, so (null, "123") shows 123 on
		// both lines.
		tv_name.setText(TextUtils.isEmpty(name) ? number : name);
		tv_num.setText(number);
	}

	/**
	 * 移除悬浮窗，没有显示时什么也不做
	 */
	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			try {
				getWindowManager(context).removeView(bigWindow);
			} catch (RuntimeException e) {
				Logger.e(TAG, "removeBigWindow: " + e);
			}
			bigWindow = null;
		}
	}

	/**
	 * 悬浮窗是否正在显示
	 */
	public static boolean isWindowShowing() {
		return bigWindow != null;
	}

	private static WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			// Taken from the application context so the static field holds no activity.
			mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}
}
