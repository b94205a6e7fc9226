/*
 * With the TestServer rule active, reads the launcher activity's class from the manifest's launch
 * intent, builds it through Robolectric's setup lifecycle and walks its view tree depth first,
 * printing each visible text.
 */
package com.talmemex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmemex.testutil.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动示例（不是测试，平常的 mvn test 不运行它，命令见 README）：启动服务器替身，像 Android 一样由 Robolectric
 * 创建清单里的 MAIN/LAUNCHER 页面，打印它屏幕上各文字控件的文字。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by name; asSubclass throws if the launcher is not an Activity.
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The port printed is read from the http.proxyPort system property.
		System.out.println("Server stand-in on port " + System.getProperty("http.proxyPort") + "; "
				+ launcher.getClass().getSimpleName() + " shows:");
		print(launcher.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view may be both a TextView and a ViewGroup; both checks run, so its text prints
		// before its children.
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
