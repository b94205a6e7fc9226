/*
 * Drives the callback flow end to end under Robolectric. The callBack helper logs in against the
 * TestServer rule, sets the call setting to "huibo", dials through CallUtils, and opens the
 * resulting CallbackDisplayActivity by hand, waiting until its status text is filled. The tests
 * then check the callback requests the server recorded, the outgoing entry written to the fake
 * call log, the AutoAnswerService start, and the page closing. The third test feeds phone-state
 * broadcasts to AutoAnswerService and follows the float window from ringing to idle. It then uses
 * real sleeps to check that each page's close timer acts only on its own page.
 */
package com.talmemex.activity.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.my_library.basic.MyApplication;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.DesUtil;
import com.talmemex.R;
import com.talmemex.activity.call.floatwindown.FloatWindowService;
import com.talmemex.activity.call.floatwindown.MyWindowManager;
import com.talmemex.service.autoanswer.AutoAnswerService;
import com.talmemex.testutil.FakeCallLogProvider;
import com.talmemex.testutil.TestServer;
import com.talmemex.utils.CallUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallbackTest.AnswerShadow.class)
public class CallbackTest {

	/** Robolectric的TelecomManager接听时什么也不记，这里记下是否接听了 */
	@Implements(TelecomManager.class)
	public static class AnswerShadow extends ShadowTelecomManager {
		/**
		 * Static because Robolectric creates the shadow instance itself, so a test can only read
		 * it through the class; it keeps its value across tests unless reset.
		 */
		static boolean answered;

		@Implementation
		@Override
		protected void acceptRingingCall() {
			answered = true;
		}
	}

	@Rule
	public TestServer server = new TestServer();
	private final Application app = RuntimeEnvironment.getApplication();

	/** 登录后在回拨设置下经CallUtils拨号，打开回拨页面，等到服务器应答 */
	private CallbackDisplayActivity callBack(boolean wrongPassword) throws Exception {
		Activity login = TestServer.login(TestServer.USER, TestServer.PASSWORD);
		MyFrameworkParams params = MyFrameworkParams.getInstance();
		// Waits until login has fetched the ad image path, so the settings written below are
		// applied after that post-login response has been stored.
		TestServer.waitFor(() -> params.getIvPath() != null); // 登录后取到的广告图地址
		params.setCallSetting("huibo");
		if (wrongPassword) {
			// Stores a wrong password encrypted with the login token as key, so the server refuses
			// the callback; the refused test relies on that refusal text and an empty callback
			// list.
			params.setPassword(DesUtil.encrypt("654321", params.getLoginToken()));
		}
		// Clears the service starts recorded during login, so the accepted test's
		// getNextStartedService returns the service started by this dial.
		shadowOf(app).clearStartedServices();
		new CallUtils().judgeCallMode(login, "13900000003", "王五");
		// Robolectric only records the activity that judgeCallMode starts, so its intent is taken
		// from the login page and built manually.
		Intent intent = shadowOf(login).getNextStartedActivity();
		CallbackDisplayActivity page = Robolectric.buildActivity(CallbackDisplayActivity.class, intent).setup().get();
		// The status text stays empty until the server's reply is handled, so any non-empty value
		// means the request has finished.
		TestServer.waitFor(() -> state(page).length() > 0);
		return page;
	}

	private static String state(CallbackDisplayActivity page) {
		return ((TextView) page.findViewById(R.id.tv_call_state)).getText().toString();
	}

	/**
	 * Sets the shadow TelephonyManager call state, broadcasts the phone-state change, then runs
	 * the main looper so the receiver and any work it posts finish before the next assertion.
	 */
	private void phoneState(int state) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void acceptedCallBackIsLoggedAndStartsAutoAnswer() throws Exception {
		// Installs the fake call log so the outgoing entry written during the callback can be
		// queried back below.
		FakeCallLogProvider.install();
		CallbackDisplayActivity page = callBack(false);

		assertEquals("号码已拨出，请接听...", state(page));
		// The server stores each accepted callback as a user and number pair; entry 0 is the one
		// this dial made.
		assertArrayEquals(new String[] { TestServer.USER, "13900000003" }, server.server.callbacks().get(0));
		assertEquals(AutoAnswerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("13900000003", c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
		assertEquals(CallLog.Calls.OUTGOING_TYPE, c.getInt(c.getColumnIndex(CallLog.Calls.TYPE)));
		// 广告图替换默认背景
		ImageView bg = (ImageView) page.findViewById(R.id.iv_call_bg);
		// The background starts as the default callback drawable, so any other source resource id
		// means the ad image replaced it.
		TestServer.waitFor(() -> shadowOf(bg.getDrawable()).getCreatedFromResId() != R.drawable.callback);

		page.findViewById(R.id.ibtn_handup).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void refusedCallBackShowsServerTextAndCloses() throws Exception {
		CallbackDisplayActivity page = callBack(true);

		assertEquals("登录信息有误，请重新登录", state(page));
		assertTrue(server.server.callbacks().isEmpty());
		// Advances the paused looper clock by 2 s, which runs the page's delayed close after the
		// refusal is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(page.isFinishing());
	}

	@Test
	public void ringingPhoneIsAnsweredWithFloatWindowUntilIdle() throws Exception {
		MyApplication.myActivities.clear(); // 别的测试留下的页面
		// 回拨页面开着（它记下被叫），自动接听像请求被接受时那样启动
		Intent callee = new Intent().putExtra("name", "王五").putExtra("number", "13900000003");
		ActivityController<CallbackDisplayActivity> opened = Robolectric.buildActivity(CallbackDisplayActivity.class, callee)
				.setup();
		CallbackDisplayActivity page = opened.get();
		shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
		AnswerShadow.answered = false;
		// Start of the first page's close timer; below, the test sleeps until 39 s after it, past
		// that timer's 38 s deadline.
		long started = System.currentTimeMillis();
		// Start flags 0 and start id 1; the service then waits for a phone-state broadcast.
		ServiceController<AutoAnswerService> answer = Robolectric.buildService(AutoAnswerService.class).create().startCommand(0, 1);

		// Ringing must make the service accept the call through the shadow, finish the callback
		// page, and start the float window service.
		phoneState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(AnswerShadow.answered);
		assertTrue(page.isFinishing());
		Intent window = shadowOf(app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), window.getComponent().getClassName());
		// The float window service start is only recorded, so it is built from the recorded intent
		// to actually show the window.
		Robolectric.buildService(FloatWindowService.class, window).create().startCommand(0, 1);
		assertTrue(MyWindowManager.isWindowShowing());
		List<View> views = ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews();
		// Takes the last view added to the window manager as the big float window; its name and
		// number come from the extras the callback page was opened with.
		View big = views.get(views.size() - 1);
		assertEquals("王五", ((TextView) big.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("13900000003", ((TextView) big.findViewById(R.id.tv_num)).getText().toString());

		// Off-hook followed by idle ends the call, so the window must be gone, FloatWindowService
		// stopped, and AutoAnswerService stopped by itself.
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
		phoneState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(MyWindowManager.isWindowShowing());
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(answer.get()).isStoppedBySelf());

		// 2秒后又一次回拨，38秒里没有来电：上一次的计时不再关它的页面，它自己的计时关页面并停下服务
		opened.pause().stop().destroy();
		answer.destroy();
		// The timers are checked against System.currentTimeMillis with real sleeps, so this part
		// of the test takes about 40 seconds.
		Thread.sleep(2000);
		CallbackDisplayActivity next = Robolectric.buildActivity(CallbackDisplayActivity.class, callee).setup().get();
		long restarted = System.currentTimeMillis();
		answer = Robolectric.buildService(AutoAnswerService.class).create().startCommand(0, 1);
		// Worked timing: the second run starts about 2 s after the first, so sleeping to started +
		// 39 s passes the first 38 s deadline while the second, due near started + 40 s, has not
		// fired, and the new page must still be open.
		Thread.sleep(started + 39000 - System.currentTimeMillis());
		ShadowLooper.idleMainLooper();
		assertFalse(next.isFinishing());
		// Then sleeps to restarted + 38 s, and waitFor polls until the second page's own timer
		// finishes it.
		Thread.sleep(restarted + 38000 - System.currentTimeMillis());
		TestServer.waitFor(next::isFinishing);
		assertTrue(shadowOf(answer.get()).isStoppedBySelf());
	}
}
