/*
 * Checks that each call setting picked on CallSettingActivity decides which screen opens when the
 * number is dialled from the keypad. The direct setting opens SendCallActivity, callback and
 * manual open CallbackDisplayActivity, and smart opens SendCallActivity on Wi-Fi or
 * CallbackDisplayActivity on LTE. gsm hands the call to the system dialer. Between dials, the
 * framework-params singleton is cleared through reflection, so each dial reads the stored setting.
 */
package com.talmemex.activity.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.talmemex.R;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.activity.call.CallbackDisplayActivity;
import com.talmemex.activity.call.SendCallActivity;
import com.talmemex.activity.fragment.KeyBoardFragmentTest;
import com.talmemex.testutil.FakeCallLogProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CallSettingActivityTest {

	private static final String NUMBER = "13800000002";

	@Test
	public void eachCallSettingRoutesADialFromTheKeypadToItsScreen() throws Exception {
		FakeCallLogProvider.install();
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		// A Wi-Fi connection is active, so smart mode dials directly inside the loop.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		MonkeyboxSettingActivity settings = Robolectric.buildActivity(MonkeyboxSettingActivity.class).setup().get();
		settings.findViewById(R.id.tv_callsetting_item).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		// This is the static singleton field; it is set to null before each dial, so the next
		// getInstance does not reuse cached params.
		Field params = MyFrameworkParams.class.getDeclaredField("mCalldaFrameworkParams");
		params.setAccessible(true);

		// 行 → 拨号打开的页面（手动：在选择框中选回拨）；智能在WLAN下为直拨
		int[] rows = { R.id.ll_callset_zhibo, R.id.ll_callset_huibo, R.id.ll_callset_shoudong, R.id.ll_callset_zhineng };
		Class<?>[] screens = { SendCallActivity.class, CallbackDisplayActivity.class, CallbackDisplayActivity.class,
				SendCallActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// A fresh settings page is built from the same intent for each row.
			Robolectric.buildActivity(CallSettingActivity.class, open).setup().get().findViewById(rows[i]).performClick();
			params.set(null, null); // 重启后从存储读设置
			KeyBoardFragmentTest.type(main, NUMBER);
			main.findViewById(R.id.ibtn_sendcall).performClick();
			if (rows[i] == R.id.ll_callset_shoudong) {
				ShadowDialog.getLatestDialog().findViewById(R.id.ll_callset_huibo).performClick();
			}
			Intent call = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), call.getComponent().getClassName());
			// The two screens take the number under different extra keys, callnum and number.
			assertEquals(NUMBER, call.getStringExtra(screens[i] == SendCallActivity.class ? "callnum" : "number"));
		}
		// 智能在移动网络（4G）下为回拨
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
						TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		KeyBoardFragmentTest.type(main, NUMBER);
		main.findViewById(R.id.ibtn_sendcall).performClick();
		assertEquals(CallbackDisplayActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 手机卡：系统拨号；空号码时按拨号键取回上次的号码
		MyFrameworkParams.getInstance().setCallSetting("gsm");
		KeyBoardFragmentTest.type(main, NUMBER);
		main.findViewById(R.id.ibtn_sendcall).performClick();
		assertEquals("tel:" + NUMBER, shadowOf(main).getNextStartedActivity().getDataString());
		// The field is empty after the call, so pressing dial restores the last number.
		main.findViewById(R.id.ibtn_sendcall).performClick();
		assertEquals(NUMBER, KeyBoardFragmentTest.text(main, R.id.edt_enter_num));
	}
}
