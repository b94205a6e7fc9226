/*
 * Static helpers that find, finish or background activities tracked in MyApplication.myActivities,
 * plus small helpers to start an activity, read the locale's country and check for a running
 * service. Name lookups go through getActivityByName, which finishActivityByName and in turn
 * finishActivitiesByName build on, so all three share its matching rule.
 */
package com.quamelio.my_library.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.quamelio.my_library.basic.BasicActivity;
import com.quamelio.my_library.basic.MyApplication;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Activity的工具类
 * 
 */
public class ActivityUtil {

	private static final String TAG = ActivityUtil.class.getCanonicalName();

	/**
	 * 依据<code>name</code>获取当前栈内匹配的Activity
	 * 
	 * (注：相同类名且相同包名的Activity，后者将不能确保取到正确的对象！！！)
	 * 
	 * @param name
	 * @return
	 */
	public static Activity getActivityByName(String name) {
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException(
					"name is empty while calling getActivityByName()");
		}
		Iterator<BasicActivity> iterator = MyApplication.myActivities
				.iterator();
		// Iteration order decides the result: the first tracked activity whose class name contains
		// name anywhere is returned. For example, "Main" matches both "com.x.MainActivity" and
		// "com.x.MainListActivity", and null comes back only when no class name contains it.
		while (iterator.hasNext()) {
			Activity ac = iterator.next();
			int beginIndex = ac.getClass().getName().indexOf(name);
			// A match at index 0 is a fully qualified class name.
			if (beginIndex >= 0) {
				return ac;
			}
		}
		return null;
	}

	/**
	 * 结束<code>name</code>对应的Activity
	 * 
	 * (注：相同类名且相同包名的Activity，后者将不能确保取到正确的对象！！！)
	 * 
	 * @param name
	 */
	public static void finishActivityByName(String name) {
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException(
					"name is empty while calling finishActivityByName()");
		}
		// Only the first match is finished, so a name matching several activities leaves the rest
		// open; no match does nothing.
		Activity activity = getActivityByName(name);
		if (activity != null) {
			activity.finish();
			Logger.d(TAG, "ActivityUtil -> finish activity " + name);
		}
	}

	/**
	 * 批量结束Activity
	 * 
	 * @param acts
	 */
	public static void finishActivitiesByName(List<String> acts) {
		if (acts == null) {
			throw new IllegalArgumentException(
					"List<String> is null while calling finishActivitiesByName()");
		}
		// Empty entries are logged and skipped rather than thrown, so one bad name does not stop
		// the remaining finishes.
		for (String str : acts) {
			if (TextUtils.isEmpty(str)) {
				Logger.w(TAG, "finish Activity<" + str + "> failed, name is empty");
			} else {
				finishActivityByName(str);
			}
		}
	}

	/**
	 * 销毁所有Activities
	 */
	public static void finishAllActivity() {
		for (Activity ac : MyApplication.myActivities) {
			if (ac != null) {
				ac.finish();
				Logger.d(TAG, "ActivityUtil -> finish activity " + ac);
			}
		}
	}

	/**
	 * 将所有activity切换到后台
	 * 
	 */
	public static void moveAllActivityToBack() {
		// With true, the call works even when the activity is not its task's root, and it moves
		// that whole task to the back.
		for (Activity ac : MyApplication.myActivities) {
			if (ac != null) {
				ac.moveTaskToBack(true);
			}
		}
	}

	/**
	 * 返回当前国家
	 * 
	 * @param context
	 * @return
	 */
	public String language(Context context) {
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = configuration.locale;
		// Returns the locale's country code, not its language, e.g. "CN" for zh_CN.
		return locale.getCountry();
	}

	/**
	 * 跳转activity
	 * 
	 * @param context
	 * @param nextActivity
	 */
	public static void gotoActivity(Context context, Class<?> nextActivity) {
		Intent intent = new Intent(context, nextActivity);
		context.startActivity(intent);
	}

	/**
	 * 判断服务是否开启
	 * 
	 * @return
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// At most 30 running services are fetched, so a service beyond that count is reported as
		// not running. A match needs exact equality with the full class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			Logger.i(TAG, serviceList.get(i).service.getClassName());
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
