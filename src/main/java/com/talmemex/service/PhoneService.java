/*
 * Runs the SIP engine for as long as the service lives: onCreate starts it, mirrors its
 * registration state into MyFrameworkParams and listens for call state changes, and onDestroy
 * undoes these steps in reverse and marks SIP as unregistered. When a call arrives, the caller's
 * user name is matched against the stored contacts, and CallComingActivity opens with the number
 * and the name found.
 */
package com.talmemex.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.Logger;
import com.talmemex.activity.call.CallComingActivity;
import com.talmemex.service.sip.MyKeepAliveReceiver;

import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;

/**
 * SIP 服务：建立并持有 SIP 引擎，记录注册状态，有来电时打开来电页面；服务停止时销毁引擎。
 */
public class PhoneService extends Service implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener {

	private static final String TAG = PhoneService.class.getCanonicalName();

	/** 亮屏、灭屏时刷新注册 */
	private MyKeepAliveReceiver keepAliveReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when it is started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i(TAG, "onCreate");
		LinphoneManager.createAndStart(this);
		LinphoneManager.setRegistrationListener(new LinphoneManager.RegistrationListener() {
			@Override
			public void onRegistrationStateChanged(boolean registered, String message) {
				Logger.i(TAG, "SIP registered: " + registered + " " + message);
				// Keeps the shared flag in step with every later registration change that the
				// engine reports.
				MyFrameworkParams.getInstance().setSipServiceRegistered(registered);
			}
		});
		// 引擎可能在服务之前已建立并注册
		MyFrameworkParams.getInstance().setSipServiceRegistered(LinphoneManager.getLc().isRegistered());
		LinphoneManager.addListener(this);

		keepAliveReceiver = new MyKeepAliveReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen on and off broadcasts reach only receivers registered at run time, so the
		// receiver is registered here and unregistered in onDestroy.
		registerReceiver(keepAliveReceiver, filter);
	}

	@Override
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
		if (state == LinphoneCall.State.IncomingReceived) {
			String number = call.getRemoteAddress().getUserName();
			Logger.i(TAG, "incoming call from " + number);
			Intent intent = new Intent(this, CallComingActivity.class);
			// Needed because the activity is started from a service, not from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("callnumber", number);
			intent.putExtra("callname", findContactName(number));
			startActivity(intent);
		}
	}

	/**
	 * 来电号码对应的联系人名字（SIP 帐号为 86 加号码），找不到时为号码本身
	 */
	private String findContactName(String number) {
		List<ContactPersonEntity> contacts = MyFrameworkParams.getInstance().getContactBeans();
		if (contacts != null && number != null) {
			for (ContactPersonEntity contact : contacts) {
				String phone = contact.getPhoneNumber();
				if (phone == null) {
					continue;
				}
				// Spaces and hyphens are dropped before comparing, so a stored "123-456" matches
				// an incoming "123456" or "86123456". A contact with an empty display name is
				// skipped and the search goes on.
				phone = phone.replace(" ", "").replace("-", "");
				if ((phone.equals(number) || ("86" + phone).equals(number))
						&& !TextUtils.isEmpty(contact.getDisplayName())) {
					return contact.getDisplayName();
				}
			}
		}
		return number;
	}

	@Override
	public void onDestroy() {
		Logger.i(TAG, "onDestroy");
		unregisterReceiver(keepAliveReceiver);
		LinphoneManager.removeListener(this);
		LinphoneManager.setRegistrationListener(null);
		LinphoneManager.destroy();
		// Set after the registration listener was removed and the engine destroyed, so no late
		// engine report can turn the flag back on.
		MyFrameworkParams.getInstance().setSipServiceRegistered(false);
		super.onDestroy();
	}
}
