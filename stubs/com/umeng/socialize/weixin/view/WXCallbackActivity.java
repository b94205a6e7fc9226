package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 替身：外部分享库（com.umeng.socialize）的分享回调页面：没有要处理的回调，打开即关闭。
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once without handling the WeChat result intent.
		finish();
	}
}
