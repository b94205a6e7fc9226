package org.linphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的保活广播接收者：引擎在时刷新注册。
 */
public class KeepAliveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LinphoneManager.isInstanciated()) {
			LinphoneManager.getLc().refreshRegisters();
		}
	}
}
