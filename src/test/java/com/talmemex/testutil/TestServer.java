/*
 * JUnit rule that gives each test a fresh test server. before clears static login, version,
 * framework and friend-download singletons by reflection and starts AppServer on the seed file at
 * a free port. It then sets the JVM's http.proxyHost and http.proxyPort so the app's requests
 * reach that server. after stops the server and puts back the proxy properties found before. The
 * static helpers log in through the real page, poll for background results and read MyToast text.
 */
package com.talmemex.testutil;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.R;
import com.talmemex.activity.logic.LoginActivity;
import com.talmemex.activity.logic.LoginController;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * 测试规则：每个测试启动一个新的服务器替身（种子数据 stubs/server/seed.txt，空闲端口），
 * 用 JVM 代理设置把应用的固定主机名指向它，并清掉上一个测试留下的登录单例。
 */
public class TestServer extends ExternalResource {

	/** 种子用户 */
	public static final String USER = "13800000001", PASSWORD = "123456";

	public AppServer server;
	private String oldHost, oldPort;

	@Override
	protected void before() throws Throwable {
		// The fields are private statics, so they are cleared by reflection. A renamed field makes
		// getDeclaredField throw, and the test then fails in before instead of running with state
		// left by the previous test.
		reset("com.talmemex.activity.logic.LoginController", "mLoginController", null);
		reset("com.talmemex.activity.logic.LoginController", "loginState", false);
		reset("com.talmemex.activity.logic.AppVersionController", "versionController", null);
		reset("com.quamelio.my_library.cfg.MyFrameworkParams", "mCalldaFrameworkParams", null);
		reset("com.talmemex.utils.download.DownLoadFriends", "loadFriends", null);
		server = new AppServer(Paths.get("stubs/server/seed.txt"));
		// Port 0 lets the server pick a free port, and start returns that port.
		int port = server.start(0);
		// Saves the previous values, null when unset, so after can put them back or clear them.
		oldHost = System.getProperty("http.proxyHost");
		oldPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Override
	protected void after() {
		server.stop();
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
	}

	/** 在登录页输入号码和密码并点登录，等到登录成功 */
	public static LoginActivity login(String user, String password) {
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) page.findViewById(R.id.edt_regist_phonenum)).setText(user);
		((EditText) page.findViewById(R.id.edt_regist_psw)).setText(password);
		page.findViewById(R.id.btn_regist).performClick();
		waitFor(() -> LoginController.getInstance().getUserLoginState());
		return page;
	}

	/** 一边运行主线程上的消息，一边等条件成立（后台线程的网络请求），最多 20 秒 */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 20000 ms from now, and the assertTrue in the loop fails the test once it
		// has passed.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Background threads post their results to the main looper, which Robolectric does not
			// run by itself. Each round runs those messages and then sleeps 20 ms to give the
			// background work time.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle runs any work posted in the round where the condition became true, before
		// the caller asserts on views.
		ShadowLooper.idleMainLooper();
	}

	/** 最近一条提示的文字（MyToast 用自己的布局，文字在 tv_toast_msg 里）；还没有提示时为 null */
	public static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		// The text is read from the toast's custom view, because ShadowToast's own text accessors
		// do not cover it.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
	}

	private static void reset(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}
}
