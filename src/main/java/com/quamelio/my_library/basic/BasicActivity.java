/*
 * Keeps the shared MyApplication.myActivities list current: each activity adds itself there when
 * created and removes itself when destroyed.
 */
package com.quamelio.my_library.basic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 
 * @ClassName: BasicActivity
 * @Description: 基础的Activity类，所有Activity基于此类
 */
public class BasicActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 记录Activity开启
		MyApplication.myActivities.add(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		MyApplication.myActivities.remove(this);
		super.onDestroy();
	}

}
