/*
 * Forwards connectivity broadcasts to LinphoneManager unless the call setting is "huibo". The
 * setting is read from MyFrameworkParams first, and from the "CallSetting" preference (default
 * "zhineng") when that is empty.
 */
package com.talmemex.service.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.SharedPreferenceUtil;

import org.linphone.LinphoneManager;

public class NetworkManager  extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String callSetting = MyFrameworkParams.getInstance().getCallSetting();
        if(TextUtils.isEmpty(callSetting)){
            callSetting = SharedPreferenceUtil.getInstance(context).getString("CallSetting", "zhineng");
        }
        if(!"huibo".equals(callSetting)){
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If the broadcast lacks this extra, the change is treated as connected.
            final Boolean lNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // Broadcasts that arrive before LinphoneManager is instantiated are ignored.
            if(LinphoneManager.isInstanciated()){
                LinphoneManager.getInstance().connectivityChanged(cm, lNoConnectivity);
            }
        }

    }
}
