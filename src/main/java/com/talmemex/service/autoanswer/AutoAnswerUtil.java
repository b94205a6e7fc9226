/*
 * Answers the phone call that is ringing now through the system telecom service and reports the
 * outcome to a listener.
 */
package com.talmemex.service.autoanswer;

import android.content.Context;
import android.telecom.TelecomManager;

import com.quamelio.my_library.util.Logger;

/**
 * 自动接听正在响铃的手机来电（回拨时服务器打来的电话），用系统的TelecomManager.acceptRingingCall，
 * 需要ANSWER_PHONE_CALLS权限
 */
public class AutoAnswerUtil {

	private static final String TAG = "AutoAnswerUtil";

	/**
	 * 自动接听的结果
	 */
	public interface AutoAnswerListener {
		void autoAnswerSuccess();

		void autoAnswerFailed();
	}

	/**
	 * 接听正在响铃的来电；没有权限（SecurityException）时回调autoAnswerFailed
	 */
	public static void answerPhone(Context context, AutoAnswerListener listener) {
		TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		try {
			telecomManager.acceptRingingCall();
			// Runs whenever acceptRingingCall throws no SecurityException. The call returns
			// nothing, so this does not confirm that a call was ringing.
			listener.autoAnswerSuccess();
		} catch (SecurityException e) {
			Logger.e(TAG, "answerPhone: " + e);
			listener.autoAnswerFailed();
		}
	}
}
