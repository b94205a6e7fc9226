/*
 * Exercises SIP calls through the Linphone engine that PhoneService builds after login. Before
 * each test the service is created and its account registration checked; after each test the
 * engine's call log is cleared and the service destroyed. The far-end methods on LinphoneCore play
 * the remote side: answering, refusing, staying silent, or calling in. The main looper is advanced
 * by fixed amounts to pass the page's dial delay, timeouts and close delays. The answered-call
 * test also restarts the service and reads the call back through the main page's call log tab and
 * its detail page.
 */
package com.talmemex.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.talmemex.R;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.service.PhoneService;
import com.talmemex.testutil.FakeCallLogProvider;
import com.talmemex.testutil.TestServer;
import com.talmemex.utils.CallUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

	@Rule
	public TestServer server = new TestServer();
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<PhoneService> phoneService;
	private Activity login;

	/** 登录后系统启动 PhoneService，它建立 SIP 引擎并记下注册成功 */
	@Before
	public void loginAndStartPhoneService() {
		login = TestServer.login(TestServer.USER, TestServer.PASSWORD);
		assertEquals(PhoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		phoneService = Robolectric.buildService(PhoneService.class).create();
		// Runs pending main-looper work so registration is finished before its flag is checked.
		idle(0);
		assertTrue(MyFrameworkParams.getInstance().isSipServiceRegistered());
		// The account username is "86" followed by the user number; index 0 is the first
		// configured account.
		assertEquals("86" + TestServer.USER, LinphonePreferences.instance().getAccountUsername(0));
		assertEquals("127.0.0.1:5070", LinphonePreferences.instance().getAccountProxy(0));
	}

	@After
	public void stopPhoneService() {
		// 通话记录只在本进程内保留：下一个测试如同新的进程
		LinphoneManager.getLc().clearCallLogs();
		phoneService.destroy();
	}

	private static void idle(long ms) {
		// idleFor advances the paused main looper clock and runs the tasks due within it, so
		// delays of seconds pass without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String state(Activity page) {
		return ((TextView) page.findViewById(R.id.tv_call_state)).getText().toString();
	}

	/** 直拨设置下拨号（带前缀9），打开的通话页：先刷新注册，500毫秒后呼出 */
	private SendCallActivity open(String number) {
		MyFrameworkParams.getInstance().setCallSetting("zhibo");
		new CallUtils().judgeCallMode(login, number, "李四", "9");
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(SendCallActivity.class, intent).setup().get();
	}

	/** 打开通话页；呼出后对方振铃 */
	SendCallActivity dial(String number) {
		SendCallActivity page = open(number);
		// Worked delay: 600 ms passes the 500 ms wait before dialing, so a current call exists
		// afterwards.
		idle(600);
		// The dialed user name is the prefix "9" given to judgeCallMode followed by the number.
		assertEquals("9" + number, LinphoneManager.getLc().getCurrentCall().getRemoteAddress().getUserName());
		assertEquals(page.getString(R.string.outgoingearlymedia), state(page));
		return page;
	}

	@Test
	public void answeredCallIsSpokenInAndHungUp() {
		SendCallActivity page = dial("13800000002");
		LinphoneCore lc = LinphoneManager.getLc();
		// The far end accepts; idle(0) then delivers the state change so the page shows the
		// speaking text.
		lc.farEndAnswer(lc.getCurrentCall());
		idle(0);
		assertEquals(page.getString(R.string.call_speaking), state(page));

		AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
		page.findViewById(R.id.ibtn_quite).performClick();
		page.findViewById(R.id.ibtn_hands_free).performClick();
		// The mute and hands-free buttons are each pressed once, so both must now be on.
		assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
		page.findViewById(R.id.ibtn_call_keyboard).performClick();
		// The keypad button flips the view flipper to child 1, where the digit buttons append to
		// the input field.
		assertEquals(1, ((ViewFlipper) page.findViewById(R.id.vf_calling)).getDisplayedChild());
		page.findViewById(R.id.ibtn_num_five).performClick();
		page.findViewById(R.id.ibtn_num_jin).performClick();
		assertEquals("5#", ((TextView) page.findViewById(R.id.edt_calling_input)).getText().toString());

		// 65 s of looper time makes the call last 1 minute 5 seconds, which the detail row checks
		// below.
		idle(65000);
		page.findViewById(R.id.ibtn_handup).performClick();
		assertNull(lc.getCurrentCall());
		assertTrue(page.isFinishing());
		// 拨打设置切到回拨再切回直拨：SIP 引擎停下又重新启动，通话记录还在
		phoneService.destroy();
		phoneService = Robolectric.buildService(PhoneService.class).create();

		// 通话记录页这一行的详情：呼出，通话1分5秒
		FakeCallLogProvider.install();
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.lv_main_call);
		main.findViewById(R.id.rbtn_call).performClick();
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The first row's edit button starts the detail page for that number; its recorded intent
		// is built manually.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ibtn_edit).performClick();
		CallLogDetailActivity detail = Robolectric.buildActivity(CallLogDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView calls = (ListView) detail.findViewById(R.id.lv_log_detail);
		View row = calls.getAdapter().getView(0, null, calls);
		assertEquals(app.getString(R.string.callout), ((TextView) row.findViewById(R.id.tv_log_type)).getText().toString());
		assertEquals("1" + app.getString(R.string.minute) + "5" + app.getString(R.string.second),
				((TextView) row.findViewById(R.id.tv_log_calltime)).getText().toString());
	}

	@Test
	public void refusedCallShowsTheRefusal() {
		SendCallActivity page = dial("13800000002");
		// The far end refuses with a reason text, which the page must show as the declined string
		// before closing 3 s later.
		LinphoneManager.getLc().farEndRefuse(LinphoneManager.getLc().getCurrentCall(), "Call declined");
		idle(0);
		assertEquals(page.getString(R.string.call_declined), state(page));
		idle(3000);
		assertTrue(page.isFinishing());
	}

	@Test
	public void hangingUpBeforeTheCallGoesOutDialsNothing() {
		// Hanging up before the 500 ms dial delay has passed must cancel the pending dial, so no
		// call exists after 600 ms.
		open("13800000002").findViewById(R.id.ibtn_handup).performClick();
		idle(600);
		assertNull(LinphoneManager.getLc().getCurrentCall());
	}

	@Test
	public void callThatNeverRingsIsHungUpAfterTheTimeout() {
		LinphoneCore lc = LinphoneManager.getLc();
		// The remote side never responds, so the call stays in OutgoingProgress until the page's
		// timeout ends it.
		lc.farEndSilent(true);
		SendCallActivity page = open("13800000002");
		idle(600);
		assertEquals(LinphoneCall.State.OutgoingProgress, lc.getCurrentCall().getState());
		// Worked timing: 600 ms plus 52000 ms is 52.6 s after opening; by then the call must be
		// gone and the timeout toast shown.
		idle(52000);
		assertNull(lc.getCurrentCall());
		assertEquals(app.getString(R.string.callout_timeout), TestServer.latestToast());
		idle(3000);
		assertTrue(page.isFinishing());
	}

	@Test
	public void incomingCallIsAcceptedOrRejected() {
		LinphoneCore lc = LinphoneManager.getLc();
		// A call from the far end makes the app start an activity carrying the caller's number in
		// the "callnumber" extra.
		LinphoneCall call = lc.farEndCall("8613800000002");
		idle(0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("8613800000002", intent.getStringExtra("callnumber"));
		CallComingActivity coming = Robolectric.buildActivity(CallComingActivity.class, intent).setup().get();
		coming.findViewById(R.id.ibtn_income_accept).performClick();
		// Accepting moves the call to StreamsRunning at once and hands over to SendCallActivity,
		// which must show the speaking state.
		assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
		assertTrue(coming.isFinishing());
		SendCallActivity page = Robolectric.buildActivity(SendCallActivity.class, shadowOf(coming).getNextStartedActivity())
				.setup().get();
		assertEquals(page.getString(R.string.call_speaking), state(page));
		page.findViewById(R.id.ibtn_handup).performClick();
		assertNull(lc.getCurrentCall());

		call = lc.farEndCall("8613800000002");
		idle(0);
		coming = Robolectric.buildActivity(CallComingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Rejecting releases the call and finishes the incoming page.
		coming.findViewById(R.id.ibtn_income_hangup).performClick();
		assertEquals(LinphoneCall.State.CallReleased, call.getState());
		assertTrue(coming.isFinishing());
	}
}
