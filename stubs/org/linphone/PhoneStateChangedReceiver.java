package org.linphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的手机通话状态接收者。
 * 手机（GSM）电话接起时 SIP 通话让出线路：替身没有保持功能，就挂断所有 SIP 通话。
 */
public class PhoneStateChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
				&& LinphoneManager.isInstanciated()) {
			LinphoneManager.getLc().terminateAllCalls();
		}
	}
}
