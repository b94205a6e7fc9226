/*
 * Phone-state broadcasts reach Linphone's PhoneStateChangedReceiver only when the call setting is
 * not "huibo". The setting comes from MyFrameworkParams, or else from the "CallSetting"
 * preference, which defaults to "zhineng".
 */
package com.talmemex.service.sip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.SharedPreferenceUtil;

import org.linphone.PhoneStateChangedReceiver;

public class PhoneStateChangeListener extends PhoneStateChangedReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String callSetting = MyFrameworkParams.getInstance().getCallSetting();
        if(TextUtils.isEmpty(callSetting)){
            callSetting = SharedPreferenceUtil.getInstance(context).getString("CallSetting", "zhineng");
        }
        if(!"huibo".equals(callSetting)){
            super.onReceive(context, intent);
        }
    }
}
