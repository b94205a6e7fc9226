/*
 * Walks the account screens end to end against TestServer. It covers registration from the guide
 * page through to a logged-in main screen, choosing a country through a result round trip, local
 * phone-length checks, and finding then changing a password. Page hops go through next(), which
 * checks the class of the intent that was started and builds that activity from it. Each step
 * therefore runs on the intent the previous page actually produced.
 */
package com.talmemex.activity.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.talmemex.R;
import com.talmemex.activity.GuideActivity;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.activity.more.ChangePSWActivity;
import com.talmemex.activity.more.FindPSWActivity;
import com.talmemex.activity.more.MonkeyboxSettingActivity;
import com.talmemex.testutil.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphonePreferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 注册（含选国家）、找回密码、修改密码，经各页面和服务器替身 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	public void registersNewNumberThenLogsIn() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.bn_guide_regist).performClick();
		RegisterActivity reg = next(guide, RegisterActivity.class);
		shadowOf(guide).getNextStartedActivity(); // 启动页的权限申请
		type(reg, R.id.edt_regist_phonenum, "13811112222");
		type(reg, R.id.edt_regist_psw, "pass1234");
		reg.findViewById(R.id.btn_regist).performClick();
		// Registration is not finished when the click returns, so the test waits until the next
		// page is started.
		TestServer.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent main = shadowOf(reg).getNextStartedActivity();
		assertEquals(NewMainAcitivity.class.getName(), main.getComponent().getClassName());
		// The default here is true, so the check passes only if the extra is explicitly false.
		assertFalse(main.getBooleanExtra("isLogin", true));
		// 主界面用注册的号码和密码登录：令牌存下，SIP 以本人帐号注册
		Robolectric.buildActivity(NewMainAcitivity.class, main).setup();
		TestServer.waitFor(() -> LoginController.getInstance().getUserLoginState());
		// The login token stored under login_key has 8 characters.
		assertEquals(8, SharedPreferenceUtil.getInstance(reg).getString("login_key").length());
		// The SIP username is country code 86 followed by the registered number.
		assertEquals("8613811112222", LinphonePreferences.instance().getAccountUsername(0));
	}

	@Test
	public void choosingCountryReturnsCodeAndName() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.ll_choose_country).performClick();
		// Both the country row and the code field open the chooser with request code 100; this
		// first request is consumed and not used further.
		assertEquals(100, shadowOf(reg).getNextStartedActivityForResult().requestCode);
		reg.findViewById(R.id.ll_edt_country).performClick();
		ShadowActivity.IntentForResult request = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(100, request.requestCode);
		CountryChooseActivity choose = Robolectric.buildActivity(CountryChooseActivity.class, request.intent)
				.setup().get();
		type(choose, R.id.et_country_search, "日本");
		ListView list = choose.findViewById(R.id.lv_country);
		// Builds the row view at position 1 and clicks it; the chooser answers with result code
		// 20.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(20, shadowOf(choose).getResultCode());
		// The result is delivered to the register page against the original request intent.
		shadowOf(reg).receiveResult(request.intent, 20, shadowOf(choose).getResultIntent());
		assertEquals("日本", ((TextView) reg.findViewById(R.id.tv_country)).getText().toString());
		assertEquals("81", ((TextView) reg.findViewById(R.id.edt_country_code)).getText().toString());
	}

	@Test
	public void tooShortNumberRefusedBeforeRequest() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edt_regist_psw, "pass1234");
		// +86 需要 11 位，其他国家 7 位
		for (String[] c : new String[][] { { "86", "1381111222" }, { "81", "123456" } }) {
			type(reg, R.id.edt_country_code, c[0]);
			type(reg, R.id.edt_regist_phonenum, c[1]);
			// Counting toasts before and after shows exactly one new toast per click, and it
			// carries the wrong-number text.
			int shown = ShadowToast.shownToastCount();
			reg.findViewById(R.id.btn_regist).performClick();
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(reg.getString(R.string.wrong_phonenum), TestServer.latestToast());
		}
	}

	@Test
	public void passwordFoundThenChanged() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_find_psw).performClick();
		FindPSWActivity find = next(login, FindPSWActivity.class);
		type(find, R.id.edt_num, TestServer.USER);
		find.findViewById(R.id.btn_find).performClick();
		TestServer.waitFor(find::isFinishing);
		// The new password is read from the toast as the six digits after 新密码为.
		Matcher m = Pattern.compile("新密码为(\\d{6})").matcher(TestServer.latestToast());
		assertTrue(TestServer.latestToast(), m.find());
		String found = m.group(1);
		// Logging in with the found password shows the server accepted the reset.
		TestServer.login(TestServer.USER, found);

		MonkeyboxSettingActivity settings = Robolectric.buildActivity(MonkeyboxSettingActivity.class).setup().get();
		settings.findViewById(R.id.tv_change_psw).performClick();
		ChangePSWActivity change = next(settings, ChangePSWActivity.class);
		change.findViewById(R.id.tv_froget_psw).performClick();
		assertEquals(FindPSWActivity.class.getName(),
				shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		type(change, R.id.edt_old_psw, "000001");
		type(change, R.id.edt_new_psw, "newpass1");
		// The change button stays disabled until the confirmation field is filled.
		assertFalse(change.findViewById(R.id.btn_change).isEnabled());
		type(change, R.id.edt_again_psw, "newpass1");
		change.findViewById(R.id.btn_change).performClick();
		// A wrong old password is refused with the server message 原密码错误.
		TestServer.waitFor(() -> "原密码错误".equals(TestServer.latestToast()));
		type(change, R.id.edt_old_psw, found);
		change.findViewById(R.id.btn_change).performClick();
		TestServer.waitFor(change::isFinishing);
		// On success the new password is stored under pd_key.
		assertEquals("newpass1", SharedPreferenceUtil.getInstance(change).getString("pd_key"));
		TestServer.login(TestServer.USER, "newpass1");
	}

	/**
	 * Pops the next started intent from `from`, asserts it targets `page`, and sets up that
	 * activity with it; if nothing was started, the intent is null and this throws.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> page) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}
}
