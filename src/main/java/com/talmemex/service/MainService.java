/*
 * Runs numbered HTTP requests off the main thread and hands each result back to the page that
 * asked for it. newTask finds the receiving page by task ID on the calling thread and queues the
 * request on one shared background thread. doTask posts the parameters to the URL for that ID and
 * turns every outcome into a Message, which deliver passes to the page's refresh on the main
 * thread. The static executor is shared with onDestroy, which discards queued and running work.
 */
package com.talmemex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.quamelio.my_library.basic.BasicActivity;
import com.quamelio.my_library.basic.MyApplication;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.net.HttpUtils;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.bean.Task;
import com.talmemex.utils.Interfaces;

import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 后台任务服务：newTask 把任务的请求放到后台线程执行，结果以 Message 交回发出该任务的页面的 refresh（主线程）。
 * Message.what 为任务 ID；arg1 为 200（有应答）、-200（超时）、-300（无法解析主机）、-1（其他失败）；
 * obj 为去掉回车换行的应答（任务 3 为 Bundle，"result" 为应答）。
 */
public class MainService extends Service {

	private static final String TAG = MainService.class.getCanonicalName();

	/** 任务 ID → 请求地址 */
	private static final Map<Integer, String> TASK_URLS = new HashMap<Integer, String>();
	/** 任务 ID → 接收结果的页面类名 */
	private static final Map<Integer, String> TASK_PAGES = new HashMap<Integer, String>();

	static {
		// Tasks 16 and 17 post to the same URL and go to the same page; the page tells them apart
		// by the task ID in Message.what.
		TASK_URLS.put(2, Interfaces.Register);
		TASK_URLS.put(3, Interfaces.SMS_KEY);
		TASK_URLS.put(6, Interfaces.Change_Pass);
		TASK_URLS.put(7, Interfaces.Retrieve_Pass);
		TASK_URLS.put(37, Interfaces.CHECK_IS_FRIEND_EXIT);
		TASK_URLS.put(38, Interfaces.ADD_FRIEND);
		TASK_URLS.put(9, Interfaces.Query_Balance);
		TASK_URLS.put(10, Interfaces.QUERY_MEAL);
		TASK_URLS.put(11, Interfaces.CALLDA_PAY);
		TASK_URLS.put(14, Interfaces.GetContactCount);
		TASK_URLS.put(15, Interfaces.BackupContacts);
		TASK_URLS.put(16, Interfaces.GetContactContent);
		TASK_URLS.put(17, Interfaces.GetContactContent);

		// These are simple class names, compared against getSimpleName in findPage.
		TASK_PAGES.put(2, "RegisterActivity");
		TASK_PAGES.put(3, "FindPSWActivity");
		TASK_PAGES.put(6, "ChangePSWActivity");
		TASK_PAGES.put(7, "FindPSWActivity");
		TASK_PAGES.put(37, "AddFriendActivity");
		TASK_PAGES.put(38, "AddFriendActivity");
		TASK_PAGES.put(9, "QueryBalanceActivity");
		TASK_PAGES.put(10, "QueryBalanceActivity");
		TASK_PAGES.put(11, "RechargeWayActivity");
		TASK_PAGES.put(14, "ContactBackupActivity");
		TASK_PAGES.put(15, "ContactBackupActivity");
		TASK_PAGES.put(16, "ContactBackupActivity");
		TASK_PAGES.put(17, "ContactBackupActivity");
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 执行任务的后台线程，服务停止时关闭，下一个任务到来时重建 */
	private static ExecutorService executor;

	/**
	 * 新建任务：请求在后台线程执行，结果交回页面
	 * 
	 * @param task
	 */
	public static void newTask(final Task task) {
		Logger.d(TAG, "newTask -> " + task);
		// The page is chosen when the task is issued, so the result goes to the page that was open
		// then, not to one opened later.
		final MyBaseActivty page = findPage(task.getTaskID());
		// Shares its lock with onDestroy, so the executor cannot be shut down and nulled between
		// the null check and execute.
		synchronized (MainService.class) {
			if (executor == null) {
				// A single thread, so tasks run one at a time in the order they were issued.
				executor = Executors.newSingleThreadExecutor();
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// doTask catches every exception, so each task yields exactly one message to
					// deliver.
					final Message msg = doTask(task);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							deliver(page, msg);
						}
					});
				}
			});
		}
	}

	/**
	 * 执行任务的请求（后台线程）
	 */
	private static Message doTask(Task task) {
		Message msg = Message.obtain();
		msg.what = task.getTaskID();
		Map<String, String> params = new HashMap<String, String>();
		if (task.getTaskParams() != null) {
			for (Map.Entry<String, Object> entry : task.getTaskParams().entrySet()) {
				// Null values become empty strings and others use String.valueOf; for example,
				// Integer 5 becomes "5".
				params.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
			}
		}
		String url = TASK_URLS.get(task.getTaskID());
		try {
			if (url == null) {
				// An unknown ID falls to the generic catch and is reported with arg1 -1.
				throw new IllegalArgumentException("unknown task " + task.getTaskID());
			}
			if (task.getTaskID() == 3) {
				// 短信密钥的地址以 phoneNumber= 结尾，号码接在后面
				url = url + URLEncoder.encode(params.containsKey("phoneNum") ? params.get("phoneNum") : "", "UTF-8");
			}
			String result = HttpUtils.getDataFromHttpPost(url, params);
			// Line breaks are removed anywhere in the body, not only at its ends; a null body
			// would throw here and be reported as -1.
			result = result.replace("\n", "").replace("\r", "");
			Logger.d(TAG, "task " + task.getTaskID() + " result : " + result);
			msg.arg1 = 200;
			if (task.getTaskID() == 3) {
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				msg.obj = bundle;
			} else {
				msg.obj = result;
			}
		} catch (ConnectTimeoutException e) {
			Logger.w(TAG, "task " + task.getTaskID() + " timeout");
			msg.arg1 = -200;
		} catch (UnknownHostException e) {
			Logger.w(TAG, "task " + task.getTaskID() + " unknown host");
			msg.arg1 = -300;
		} catch (Exception e) {
			Logger.e(TAG, "task " + task.getTaskID() + " failed: " + e);
			msg.arg1 = -1;
		}
		return msg;
	}

	/**
	 * 发出任务的页面：该任务对应页面类最近打开的那个（newTask 由页面自己调用）
	 */
	private static MyBaseActivty findPage(int taskID) {
		// An ID with no page gives a null name, which equals never matches, so the method returns
		// null.
		String name = TASK_PAGES.get(taskID);
		List<BasicActivity> activities = MyApplication.myActivities;
		// Searching from the end finds the most recently opened instance when several of the same
		// page are open.
		for (int i = activities.size() - 1; i >= 0; i--) {
			BasicActivity activity = activities.get(i);
			if (activity instanceof MyBaseActivty && activity.getClass().getSimpleName().equals(name)) {
				return (MyBaseActivty) activity;
			}
		}
		return null;
	}

	/**
	 * 把结果交给发出任务的页面（主线程）；页面已关闭时丢弃
	 */
	private static void deliver(MyBaseActivty page, Message msg) {
		// A finished or missing page gets nothing, and the result is dropped.
		if (page != null && !page.isFinishing()) {
			page.refresh(msg);
		} else {
			Logger.w(TAG, "task " + msg.what + ": no page to refresh");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; work enters only through the static newTask.
		return null;
	}

	@Override
	public void onDestroy() {
		synchronized (MainService.class) {
			if (executor != null) {
				// shutdownNow interrupts the running request and discards queued ones, whose pages
				// never receive a result; the next newTask creates a fresh executor.
				executor.shutdownNow();
				executor = null;
			}
		}
		super.onDestroy();
	}
}
