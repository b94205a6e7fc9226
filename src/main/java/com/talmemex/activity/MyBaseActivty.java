package com.talmemex.activity;

import android.os.Bundle;

import com.quamelio.my_library.basic.BasicActivity;

/**
 * 应用所有页面的基类：子类先 setContentView 再调 super.onCreate，这里随后调 initView()；
 * MainService 把任务结果（Message）交给 refresh。
 */
public abstract class MyBaseActivty extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/** 查找并初始化控件 */
	public abstract void initView();

	/** 任务结果，params[0] 为 android.os.Message */
	public abstract void refresh(Object... params);
}
