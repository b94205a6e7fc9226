/*
 * Controls the screen during a call. registerLightController keeps the window on and, where the
 * device supports it, holds a proximity wake lock that turns the screen off while something is
 * close to the sensor. releaseLightController undoes both and must be paired with it.
 */
package com.talmemex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager;

import com.quamelio.my_library.util.Logger;

/**
 * 通话时的屏幕控制：贴近耳朵（距离传感器）时关屏，离开时亮屏；其余时间保持常亮
 */
public class CallLightController {

	private static final String TAG = "CallLightController";

	private Activity mActivity;
	private PowerManager.WakeLock mProximityWakeLock;

	public CallLightController(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * 通话页面创建时调用
	 */
	public void registerLightController() {
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
		if (powerManager != null
				&& powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
			mProximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
					"talmemex:call");
			// Acquired with no timeout, so it stays held until releaseLightController runs.
			mProximityWakeLock.acquire();
		} else {
			Logger.w(TAG, "proximity wake lock not supported");
		}
	}

	/**
	 * 通话页面销毁时调用
	 */
	public void releaseLightController() {
		if (mProximityWakeLock != null) {
			if (mProximityWakeLock.isHeld()) {
				// 还贴着耳朵时等离开后再亮屏
				mProximityWakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
			}
			mProximityWakeLock = null;
		}
		// Cleared even when the device had no proximity wake lock.
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
