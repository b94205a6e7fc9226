/*
 * Sends the user's address-book phone numbers and login credentials to a phonebook endpoint on a
 * background thread, then reports the outcome through a Handler. downloadFriends resets the retry
 * counter, stores the context, reads a language code and starts asyncDownloadFriends. download
 * posts a Message whose arg1 is a status code (200, -200 connect timeout, -300 unknown host, -1
 * other error) and whose what is the task ID. handleResult runs on the handler's thread and
 * returns true when a timeout should be retried. retryCount, mContext and lan live on the shared
 * singleton, so each downloadFriends call replaces the values set by the previous one.
 */
package com.talmemex.utils.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.logic.UserLoginErrorMsg;
import com.quamelio.my_library.util.ActivityUtil;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.net.HttpUtils;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.fragment.ContactFragment;
import com.talmemex.bean.Task;
import com.talmemex.utils.contact.HXContactFriendsUtil;

import org.apache.http.conn.ConnectTimeoutException;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadFriends {
	/**
	 * Timeouts retried for the current download; set to 0 by downloadFriends and incremented in
	 * the handler before each resend.
	 */
	private int retryCount;
	private static DownLoadFriends loadFriends;
	private Context mContext;
	/**
	 * Language code from ActivityUtil, sent as the "lan" request parameter; it is assigned before
	 * the first worker thread starts.
	 */
	private static String lan;


	private DownLoadFriends() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static DownLoadFriends getInstance() {
		if (loadFriends == null) {
			loadFriends = new DownLoadFriends();
		}
		return loadFriends;
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so the caller must be on a
	 * thread that has one, such as the main thread, and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	public synchronized void downloadFriends(Context context, final Task task,
			final DownLoadFriendsListener loadFriendsListener) {
		retryCount = 0;
		mContext = context;
		final Handler mHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				// On a retry the same task is sent again with this handler, so the new result
				// comes back here. Trace: timeouts raise retryCount to 1, 2 and 3; at the fourth
				// timeout retryCount is 3, no retry is made and TIMEOUT is reported.
				boolean loginTimeout = handleResult(mContext, loadFriendsListener, msg);
				if (loginTimeout) {
					retryCount++;
					Logger.i("", "DownloadFriends timeout Retry login. time is " + retryCount);
					asyncDownloadFriends(this, task);
				}
			}
		};

		ActivityUtil activityUtil = new ActivityUtil();
		lan = activityUtil.language(context);
		asyncDownloadFriends(mHandler, task);
	}

	/**
	 * Each call starts a new plain Thread, so every request and retry runs on its own thread.
	 */
	protected void asyncDownloadFriends(final Handler handler, final Task task) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				download(handler, task);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Runs on the worker thread and builds a comma-separated callee list. While the builder is
	 * still empty (including after an empty first number), the number is appended as returned.
	 * Each later number has its spaces removed and one leading "+" dropped, so "+86 138 1234" adds
	 * ",861381234".
	 */
	protected void download(Handler handler, Task task) {
		if (MyFrameworkParams.getInstance().getContactBeans() != null) {
			StringBuilder contacts = new StringBuilder();
			for (ContactPersonEntity bean : MyFrameworkParams.getInstance()
					.getContactBeans()) {
				if (TextUtils.isEmpty(contacts)) {
					contacts.append(bean.getPhoneNumber());
				} else {
					String phoneNumber = bean.getPhoneNumber();
					if(!TextUtils.isEmpty(phoneNumber)){
						phoneNumber = phoneNumber.replaceAll(" ", "");
						if(phoneNumber.startsWith("+")){
							phoneNumber = phoneNumber.substring(1);
						}
					}
					contacts.append("," + phoneNumber);
				}
			}
			Map<String, String> taskParams = new HashMap<String, String>();
			taskParams.put("loginName", MyFrameworkParams.getInstance()
					.getUsername());
			taskParams.put("loginPwd", MyFrameworkParams.getInstance()
					.getPassword());
			taskParams.put("callees", contacts.toString());
			taskParams.put("lan", lan);
			// The message is taken from this handler, so sendMessage delivers it to handleMessage
			// on the handler's thread.
			Message msg = handler.obtainMessage();
			try {
				String results = HttpUtils
						.getDataFromHttpPost(
								"http://api.example/inter/phonebook/newphonebook_show_user2.jsp",
								taskParams);
				msg.arg1 = 200;
				// Line breaks are stripped before the text reaches handleResult or the listener.
				msg.obj = results.replace("\n", "").replace("\r", "");
			} catch (ConnectTimeoutException e) {
				msg.arg1 = -200;
			} catch (UnknownHostException e) {
				msg.arg1 = -300;
			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = -1;
			} finally {
				// Because this runs in finally, every outcome of the try, caught or not, sends one
				// message tagged with the task ID.
				msg.what = task.getTaskID();
				handler.sendMessage(msg);

			}
		} else {
			// With no contact list loaded, no request is made and no message is sent, so no
			// listener callback or retry happens; only a toast is posted to the handler's thread.
			try {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MyToast calldaToast = new MyToast();
						calldaToast.showToast(mContext, R.string.contactempty);
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true only when there is a listener, what is 8, arg1 is -200 and retryCount is below
	 * 3. Every other case reports to the listener or to the contact list and returns false.
	 */
	protected boolean handleResult(Context context,
			DownLoadFriendsListener loadFriendsListener, Message msg) {
		boolean isRetry = false;
		// Without a listener, only a 200 result is used: HXContactFriendsUtil parses it and the
		// contact list is told to rebuild. Error results are dropped and never retried.
		if(loadFriendsListener==null){
			if (msg.arg1 == 200) {
				String result = (String) msg.obj;
				// 好友存好后通知联系人页重建列表
				new HXContactFriendsUtil(mContext, new HXContactFriendsUtil.ContactFriendsListener() {
					@Override
					public void onQueryCompleted(List<ContactPersonEntity> beans) {
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ContactFragment.CONTACT_RECEIVED_ACTION));
					}

					@Override
					public void onDeleteCompleted() {
					}
				}).analysisNewResult(result);
			}
			return isRetry;
		}
		// Only task ID 8 is handled here; any other ID reports UNKNOWN, whatever arg1 holds.
		if (msg.what == 8) {
			int taskResultCode = msg.arg1;
			switch (taskResultCode) {
			case 200:
				// A failure in the listener's onSuccess is caught and reported as SERVER_ERROR
				// through the same listener.
				try {
					String result = (String) msg.obj;
					loadFriendsListener.onSuccess(result);
				} catch (Exception e) {
					e.printStackTrace();
					loadFriendsListener.onFailed(UserLoginErrorMsg.SERVER_ERROR);
				}
				break;
			case -300:
				isRetry = false;
				loadFriendsListener.onFailed(UserLoginErrorMsg.CONN_NETWORK_FAILED);
				break;
			case -200:
				// 超时的情况下,重新尝试去下载好友(最多3次)
				if (retryCount < 3) {
					isRetry = true;
				} else {
					isRetry = false;
					loadFriendsListener.onFailed(UserLoginErrorMsg.TIMEOUT);
				}
				break;
			case -100:
				loadFriendsListener.onFailed(UserLoginErrorMsg.CONN_NETWORK_FAILED);
				break;

			case -1:
				loadFriendsListener.onFailed(UserLoginErrorMsg.SERVER_ERROR);
				break;
			default:
				break;
			}
		} else {
			loadFriendsListener.onFailed(UserLoginErrorMsg.UNKNOWN);
		}
		return isRetry;
	}
}
