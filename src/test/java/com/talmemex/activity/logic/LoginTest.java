/*
 * Covers login and logout against TestServer. A failed login, made while another account is logged
 * in, must show the server's reason, stay on the page and clear the login state. A full cycle logs
 * in, checks the stored token, the SIP address and account, and ad paths, then logs out, logs in
 * again so a ring download that failed the first time is retried, and finally exits. Exit finishes
 * the tracked activities and stops the two services.
 */
package com.talmemex.activity.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.EditText;

import com.quamelio.my_library.basic.MyApplication;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.talmemex.R;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.service.MainService;
import com.talmemex.service.PhoneService;
import com.talmemex.testutil.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphonePreferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public TestServer server = new TestServer();

	private static final String USER = TestServer.USER;

	/** 已登录时在登录页换号码、输错密码：仍经服务器，提示拒绝的原因，不进主界面，不再是登录状态 */
	@Test
	public void wrongPasswordShowsServerRefusal() {
		// Logging in first lets the test check that a failed attempt clears the login state.
		TestServer.login(USER, TestServer.PASSWORD);
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) page.findViewById(R.id.edt_regist_phonenum)).setText("13800000002");
		((EditText) page.findViewById(R.id.edt_regist_psw)).setText("000000");
		page.findViewById(R.id.btn_regist).performClick();
		// The wait ends on either outcome, so a wrong success does not hang the test; the asserts
		// below tell which outcome happened.
		TestServer.waitFor(() -> "密码错误".equals(TestServer.latestToast()) || page.isFinishing());
		assertEquals("密码错误", TestServer.latestToast());
		assertFalse(page.isFinishing());
		assertFalse(LoginController.getInstance().getUserLoginState());
	}

	/** 登录进主界面（令牌、SIP 服务器、广告），注销回登录页并以本人帐号重新注册 SIP，再次登录（重下上次没下成的铃声），退出 */
	@Test
	public void loginLogoutLoginAgainAndExit() {
		Application app = RuntimeEnvironment.getApplication();
		MyFrameworkParams params = MyFrameworkParams.getInstance();
		File ring = new File(app.getFilesDir(), "ad/ring.wav");
		// A directory at the ring file's path makes the first ring download fail.
		assertTrue(ring.mkdirs()); // 铃声的存放处被占，第一次下载失败
		assertLandsOnMainTabs(TestServer.login(USER, TestServer.PASSWORD));
		assertEquals(8, params.getLoginToken().length());
		assertEquals(params.getLoginToken(), SharedPreferenceUtil.getInstance(app).getString("login_key"));
		// Login fills in the SIP server address, here 127.0.0.1.
		assertEquals("127.0.0.1", params.getSipServerIP());
		assertEquals("86" + USER, LinphonePreferences.instance().getAccountUsername(0));
		// The video path is filled in some time after login, so the test polls for it.
		TestServer.waitFor(() -> !TextUtils.isEmpty(params.getVideoPath()));
		assertTrue(params.getIvPath().endsWith("/inter/ad/ad.png"));

		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		main.findViewById(R.id.btn_zhuxiao).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(LoginController.getInstance().getUserLoginState());
		// After logout the SIP account still uses the user's own number.
		assertEquals("86" + USER, LinphonePreferences.instance().getAccountUsername(0));

		// Once the blocking directory is removed, the next login downloads the ring as a regular
		// file.
		assertTrue(ring.delete());
		assertLandsOnMainTabs(TestServer.login(USER, TestServer.PASSWORD));
		TestServer.waitFor(ring::isFile);

		main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		main.findViewById(R.id.exit).performClick();
		// Exit finishes every activity the application tracks in myActivities.
		for (Activity activity : MyApplication.myActivities) {
			assertTrue(activity.isFinishing());
		}
		// Services are stopped in this order: PhoneService first, then MainService.
		assertEquals(PhoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	private static void assertLandsOnMainTabs(LoginActivity page) {
		assertEquals(NewMainAcitivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}
}
