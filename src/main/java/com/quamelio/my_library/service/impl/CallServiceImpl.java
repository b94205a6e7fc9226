/*
 * Decides which call method to use from the user's stored call setting. start and stop only log
 * and report success, holding no state. getCurrentCallType reads the setting from
 * MyFrameworkParams on every call, so a changed setting takes effect at once.
 */
package com.quamelio.my_library.service.impl;

import android.text.TextUtils;

import com.quamelio.my_library.basic.MyApplication;
import com.quamelio.my_library.bean.CallType;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.service.CallService;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.NetworkUtil;

/**
 * 打电话相关服务的实现类
 *
 */
public class CallServiceImpl implements CallService {

    private static final String TAG = CallServiceImpl.class.getCanonicalName();

    @Override
    public boolean start() {
        Logger.d(TAG, "CallServiceImpl start.");
        return true;
    }

    @Override
    public boolean stop() {
        Logger.d(TAG, "CallServiceImpl stop.");
        return true;
    }

    @Override
    public CallType getCurrentCallType() {
        CallType callType;
        // 获取用户的呼叫设置
        String userCallSetting = MyFrameworkParams.getInstance()
                .getCallSetting();
        // An empty or null setting falls back to letting the user choose manually, as any
        // unrecognised value does in the final else.
        if (TextUtils.isEmpty(userCallSetting)) {
            callType = CallType.MANUAL_CHOOSE;
        } else if ("huibo".equals(userCallSetting)) {
            callType = CallType.BACK_CALL;
        } else if ("zhibo".equals(userCallSetting)) {
            callType = CallType.SIP_CALL;
        } else if ("gsm".equals(userCallSetting)) {
            callType = CallType.SIM_CALL;
        } else if ("fxo".equals(userCallSetting)) {
            callType = CallType.FXO_CALL;
        } else if ("wuwanghb".equals(userCallSetting)) {
            callType = CallType.WUWANG_BACKCALL;
        } else if ("s_and_o".equals(userCallSetting)) {
            callType = CallType.BOTH_CALL;
        } else if ("zhineng".equals(userCallSetting)) {
            // The "zhineng" setting is resolved on every call by a network check: true yields
            // SIP_CALL and false yields BACK_CALL, so the result can change between calls as the
            // network changes.
            boolean networkFine = NetworkUtil.getNetworkInfoLevel(
                    MyApplication.getCalldaContext(), NetworkUtil.LEVEL_WIFI, false);
            if (networkFine) {
                callType = CallType.SIP_CALL;
            } else {
                callType = CallType.BACK_CALL;
            }
        } else {
            callType = CallType.MANUAL_CHOOSE;
        }
        return callType;
    }
}
