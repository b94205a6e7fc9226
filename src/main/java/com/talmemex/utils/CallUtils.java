/*
 * Starts an outgoing call in the way set in the call settings. SIP calls open SendCallActivity,
 * callback calls open CallbackDisplayActivity, SIM calls go to the system phone app, and any other
 * setting shows a dialog where the user picks SIP or callback. Every launch goes through the
 * private startActivity helper, which adds the new-task flag when the context is not an activity.
 */
package com.talmemex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.quamelio.my_library.bean.CallType;
import com.quamelio.my_library.service.impl.CallServiceImpl;
import com.quamelio.my_library.util.Logger;
import com.talmemex.R;
import com.talmemex.activity.call.CallbackDisplayActivity;
import com.talmemex.activity.call.SendCallActivity;

/**
 * 拨打电话：按呼叫设置（CallServiceImpl.getCurrentCallType()）选择直拨（SIP）、回拨、手动选择或手机卡拨打
 */
public class CallUtils {

	private static final String TAG = "CallUtils";

	public void judgeCallMode(Context context, String number, String name) {
		// With no prefix given, SIP calls get an empty start extra.
		judgeCallMode(context, number, name, "");
	}

	/**
	 * @param start SIP直拨时加在号码前的前缀
	 */
	public void judgeCallMode(Context context, String number, String name, String start) {
		// The setting is read again on each call, so a change takes effect on the next dial.
		CallType callType = new CallServiceImpl().getCurrentCallType();
		Logger.i(TAG, "judgeCallMode " + callType + " number=" + number);
		switch (callType) {
		case SIP_CALL:
			sipCall(context, number, name, start);
			break;
		case BACK_CALL:
			backCall(context, number, name);
			break;
		case SIM_CALL:
		case LOCAL_PHONE_CALL:
			simCall(context, number);
			break;
		default:
			// 手动选择（以及没有对应拨打方式的设置）：每次让用户选直拨或回拨
			chooseCallWay(context, number, name, start);
			break;
		}
	}

	/** 直拨：SendCallActivity */
	private void sipCall(Context context, String number, String name, String start) {
		Intent intent = new Intent(context, SendCallActivity.class);
		intent.putExtra("callnum", number);
		intent.putExtra("callname", name);
		intent.putExtra("start", start);
		startActivity(context, intent);
	}

	/** 回拨：CallbackDisplayActivity */
	private void backCall(Context context, String number, String name) {
		Intent intent = new Intent(context, CallbackDisplayActivity.class);
		intent.putExtra("number", number);
		intent.putExtra("name", name);
		startActivity(context, intent);
	}

	/** 用手机卡拨打：有拨打电话的权限时直接拨出，否则打开系统拨号界面 */
	private void simCall(Context context, String number) {
		boolean canCall = context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		// ACTION_CALL needs CALL_PHONE and dials at once. ACTION_DIAL needs no permission and only
		// opens the dialer with the number filled in.
		Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
		startActivity(context, intent);
	}

	/** 手动选择直拨或回拨 */
	private void chooseCallWay(final Context context, final String number, final String name, final String start) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.choose_callway_dialog);
		dialog.findViewById(R.id.ll_callset_zhibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the next screen starts. Cancelling it by touching
				// outside starts no call.
				dialog.dismiss();
				sipCall(context, number, name, start);
			}
		});
		dialog.findViewById(R.id.ll_callset_huibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				backCall(context, number, name);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private static void startActivity(Context context, Intent intent) {
		// Starting an activity from a context that is not an activity, such as a service or the
		// application, requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
