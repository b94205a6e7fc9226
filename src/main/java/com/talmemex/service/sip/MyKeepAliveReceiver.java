/*
 * Passes keep-alive broadcasts to Linphone's KeepAliveReceiver unless the call setting is "huibo".
 * The setting comes from MyFrameworkParams, or from the stored "CallSetting" preference (default
 * "zhineng") when that is empty.
 */
package com.talmemex.service.sip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.SharedPreferenceUtil;

import org.linphone.KeepAliveReceiver;

public class MyKeepAliveReceiver extends KeepAliveReceiver{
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
