package com.quamelio.my_library.service.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quamelio.my_library.bean.CallType;
import com.quamelio.my_library.cfg.MyFrameworkParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CallServiceImplTest {

	private final CallServiceImpl service = new CallServiceImpl();

	private CallType typeFor(String setting) {
		MyFrameworkParams.getInstance().setCallSetting(setting);
		return service.getCurrentCallType();
	}

	private void activeNetwork(int type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				subtype, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void mapsUserCallSettingToCallType() {
		assertEquals(CallType.BACK_CALL, typeFor("huibo"));
		assertEquals(CallType.SIP_CALL, typeFor("zhibo"));
		assertEquals(CallType.SIM_CALL, typeFor("gsm"));
		assertEquals(CallType.FXO_CALL, typeFor("fxo"));
		assertEquals(CallType.WUWANG_BACKCALL, typeFor("wuwanghb"));
		assertEquals(CallType.BOTH_CALL, typeFor("s_and_o"));
		assertEquals(CallType.MANUAL_CHOOSE, typeFor("shoudong"));
		assertEquals(CallType.MANUAL_CHOOSE, typeFor(""));

		activeNetwork(ConnectivityManager.TYPE_WIFI, 0);
		assertEquals(CallType.SIP_CALL, typeFor("zhineng"));
		activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(CallType.BACK_CALL, typeFor("zhineng"));
	}
}
