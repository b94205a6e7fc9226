/*
 * Fetches app version information from a server and reports the outcome through a
 * GetVersionListener. userGetKey checks a cached success flag and network availability, then
 * creates a Handler on the calling thread and starts a worker thread that runs getKey. getKey
 * posts the HTTP result as a Message, and handleGetKeyResult turns that message into a listener
 * callback on the Handler's thread. The singleton's lan field is written before the worker starts
 * and read by getKey; keyState is set during result handling and read by hasKey and by later
 * userGetKey calls.
 */
package com.talmemex.activity.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.logic.UserLoginErrorMsg;
import com.quamelio.my_library.util.ActivityUtil;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.NetworkUtil;
import com.quamelio.my_library.util.net.HttpUtils;
import com.umeng.analytics.MobclickAgent;
import com.talmemex.bean.Task;

import java.util.HashMap;
import java.util.Map;

public class AppVersionController {

	private static final String TAG = AppVersionController.class
			.getCanonicalName();

	/**
	 * Set to true only when a response's first "|" field is "0"; each failure case in
	 * handleGetKeyResult resets it to false. While it is true, userGetKey skips the network and
	 * reports success at once.
	 */
	private boolean keyState = false;

	private static AppVersionController versionController;

	/**
	 * Language from ActivityUtil, captured in userGetKey just before the worker thread starts and
	 * sent by getKey as the "lan" form field.
	 */
	private String lan;

	private AppVersionController() {

	}

	public static synchronized AppVersionController getInstance() {
		if (versionController == null) {
			versionController = new AppVersionController();
		}
		return versionController;
	}

	/**
	 * Returns whether the key request has succeeded and a private key is stored.
	 * 
	 * @return
	 */
	public boolean hasKey() {
		// Both conditions must hold, keyState true and a non-empty private key in
		// MyFrameworkParams; otherwise the result stays false.
		boolean hasKey = false;
		Logger.d(TAG, "getUserLoginState loginState -> " + keyState);
		if (keyState) {
			String key = MyFrameworkParams.getInstance().getPrivateKey();
			if (TextUtils.isEmpty(key)) {
				Logger.w(TAG, "getUserLoginState username or password is null.");
			} else {
				hasKey = true;
			}
		}
		return hasKey;
	}

	/**
	 * Call this method to request the version information from the server.
	 * 
	 * @param context
	 * @param task
	 * @param versionListener
	 */
	@SuppressLint("HandlerLeak")
	public synchronized void userGetKey(final Context context,
			final Task task, final GetVersionListener versionListener) {
		Logger.d(TAG, "LoginController startLogin.");
		if (versionListener == null) {
			throw new IllegalArgumentException("UserLoginListener 为空");
		}
		// A cached success calls onSuccess with a null Message, so listeners cannot assume msg is
		// non-null.
		if (keyState) {
			versionListener.onSuccess(null);
		} else if (!NetworkUtil.isAvailable(context)) {
			Logger.w(TAG, "LoginController no network conn.");
			versionListener.localFailed(UserLoginErrorMsg.NO_NETWORK);
		} else {
			// The no-argument Handler binds to the calling thread's Looper, so this method must be
			// called from a thread that has one, and every listener callback then runs on that
			// thread.
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					boolean loginTimeout = handleGetKeyResult(context,
							versionListener, msg);
					if (loginTimeout) {
						// Reuses this same Handler for another background attempt when result
						// handling asks for a restart.
						asyncUserGetKey(this, task);
					}
				}
			};
			ActivityUtil au = new ActivityUtil();
			lan = au.language(context);
			asyncUserGetKey(mHandler, task);

		}

	}

	/**
	 * Each request runs on a new Thread so the blocking HTTP call stays off the caller's thread.
	 */
	private void asyncUserGetKey(final Handler handler, final Task task) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				getKey(handler, task);
			};
		};
		Thread thread = new Thread(r);
		thread.start();
	}

	protected void getKey(Handler handler, Task task) {
		Logger.d(TAG, "AppVersionController do getVersion -> " + task);
		Map<String, String> map = new HashMap<String, String>();
		map.put("lan", this.lan);
		// The message is obtained before the request so the finally block can send it whether or
		// not the request threw.
		Message msg = handler.obtainMessage();
		String result = null;
		try {
			result = HttpUtils.getDatafFromPostConnClose(
					"http://api.vendor.example/inter/basic/version.jsp", map);
			// 去处多余换行
			result = result.replace("\n", "").replace("\r", "");

			// Response strings map to arg1 codes that handleGetKeyResult reads: "19" gives -200
			// (reported as TIMEOUT), "22" gives -300 (CONN_NETWORK_FAILED), and anything else
			// gives 200 and is parsed there.
			if (result.equals("19")) {
				msg.arg1 = -200;
			}
			// 网络无法连接
			else if (result.equals("22")) {
				Logger.v(TAG, "TASK_UNKNOWN_HOST");
				msg.arg1 = -300;
			}
			else {
				msg.arg1 = 200;
			}

			Logger.d(TAG, "AppVersionController do getVersion result : " + result);
		} catch (Exception e) {
			e.printStackTrace();
			// An exception from the request or from cleaning the result becomes code -1, reported
			// as SERVER_ERROR; msg.obj then holds whatever result had been assigned, possibly
			// null.
			msg.arg1 = -1;
		} finally {
			// what carries the task ID; handleGetKeyResult processes only ID 1 and reports any
			// other ID as UNKNOWN.
			msg.what = task.getTaskID();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Handles the version task result message for ui update.
	 * 
	 * @param context
	 * @param versionListener
	 * @param msg
	 * @return <code>true</code> if the request should be started again,
	 *         otherwise <code>false</code>.
	 */
	protected boolean handleGetKeyResult(final Context context,
			final GetVersionListener versionListener, final Message msg) {
		if (msg.what == 1) {
			switch (msg.arg1) {
			case -300:
				keyState = false;
				Logger.i(TAG, "TASK_UNKNOWN_HOST");
				versionListener
						.localFailed(UserLoginErrorMsg.CONN_NETWORK_FAILED);
				break;
			case -200:
				MobclickAgent.onEvent(context, "login_timeout");
				keyState = false;
				versionListener.localFailed(UserLoginErrorMsg.TIMEOUT);
				break;
			case -100:
				keyState = false;
				Logger.i(TAG, "TASK_NETWORK_ERROR");
				versionListener
						.localFailed(UserLoginErrorMsg.CONN_NETWORK_FAILED);
				break;
			case -1:
				keyState = false;
				versionListener.localFailed(UserLoginErrorMsg.SERVER_ERROR);
				break;
			case 200:
				try {
					// Example: "0|a|b" splits into ["0","a","b"], and the leading "0" marks
					// success, so the whole cleaned string goes to the listener in a Bundle under
					// "result", replacing msg.obj. "1|desc" sends "desc" to serverFailed.
					String result = ((String) msg.obj).replace("\n", "").replace("\r", "");
					String fields[] = result.split("\\|");
					if ("0".equals(fields[0])) {
						keyState = true;
						Bundle data = new Bundle();
						data.putString("result", result);
						msg.obj = data;
						versionListener.onSuccess(msg);
					} else if ("1".equals(fields[0])) {
						keyState = false;
						// A body of just "1" makes fields[1] throw, and the catch below reports
						// that as SERVER_ERROR.
						versionListener.serverFailed(fields[1]);
					} else {
						keyState = false;
						versionListener.localFailed(UserLoginErrorMsg.SERVER_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					keyState = false;
					versionListener.localFailed(UserLoginErrorMsg.SERVER_ERROR);
				}
				break;
			// An arg1 without a case produces no callback and leaves keyState unchanged.
			default:
				break;
			}
		} else {
			keyState = false;
			versionListener.localFailed(UserLoginErrorMsg.UNKNOWN);
		}
		return false;
	}

}
