/*
 * Holds process-wide static state: the list of open BasicActivity instances and the application
 * Context, which is stored when onCreate runs.
 */
package com.quamelio.my_library.basic;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MyApplication
 * @Description: 部分初始化
 */
public class MyApplication extends Application {
	/** Activity集合 */
	public static List<BasicActivity> myActivities = new ArrayList<BasicActivity>();

	/** 主要实例 */
	private static Context mContext;

	/**
	 * Returns null until the application's onCreate has run.
	 */
	public static Context getCalldaContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	/**
	 * @Title: addActivity
	 * @Description: 记录application中Activity的开启
	 */
	public void addActivity(BasicActivity activity) {
		// No duplicate check is made; BasicActivity.onCreate fills the same list.
		myActivities.add(activity);
	}

}
