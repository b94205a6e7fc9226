/*
 * Builds the call history shown to the user by merging the phone's own call log with the SIP
 * engine's call log. startQueryCallLog reads the SIP log and a contact snapshot on the calling
 * thread, reads the phone log on a new thread, fills in names, sorts newest first and posts the
 * list to the listener on the main thread. A result is dropped when a later query has started.
 * queryContinueDayCalllog then groups adjacent same-number, same-day records into rows, and
 * saveBackCallLog records a callback as an outgoing phone call.
 */
package com.talmemex.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.quamelio.my_library.bean.CallLogBean;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.talmemex.R;
import com.talmemex.bean.CalllogDetailBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneCallLog;
import org.linphone.util.SipCalllogService;

/**
 * 通话记录服务：读手机的通话记录（CallLog.Calls）和SIP通话记录（SipCalllogService），
 * 名字取自通讯录（MyFrameworkParams的联系人），合并后最新的在前交给CalllogListener（主线程）；
 * 把连续的同号同日通话合并为一行；回拨时把这通电话记入手机的通话记录
 */
public class CalllogService {

	/** 手机通话记录默认读取的条数 */
	private static final int DEFAULT_LOCAL_CALLLOG_COUNT = 100;

	private Context mContext;
	private CalllogListener mCalllogListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read when each query starts, so changing it affects only queries started afterwards.
	 */
	private int queryLocalCalllogCount = DEFAULT_LOCAL_CALLLOG_COUNT;
	/** 每次查询加一；只有最后一次查询的结果交给监听器 */
	private int queryTimes = 0;

	/**
	 * 通话记录查询、删除完毕的监听，在主线程上调用
	 */
	public interface CalllogListener {
		/**
		 * Receives one list holding both sources, newest first, with display names filled in; only
		 * the most recently started query reaches it.
		 */
		void onQueryCompleted(List<CallLogBean> calllogBeans);

		void onDeleteCompleted();
	}

	/**
	 * @param listener 只写入通话记录时可为null
	 */
	public CalllogService(Context context, CalllogListener listener) {
		// The application context is held because this object may outlive the caller's activity;
		// it is also used for the string resources in dateLabel and for the insert in
		// saveBackCallLog.
		this.mContext = context.getApplicationContext();
		this.mCalllogListener = listener;
	}

	/**
	 * 设置读取手机通话记录的条数（最新的若干条）
	 */
	public void setQueryLocalCalllogCount(int count) {
		this.queryLocalCalllogCount = count;
	}

	/**
	 * 在后台读取手机通话记录（最新的queryLocalCalllogCount条）和SIP通话记录，合并后最新的在前，
	 * 在主线程上交给监听器
	 */
	public void startQueryCallLog(Context context) {
		// The resolver comes from the argument, not mContext, and is captured so the worker thread
		// needs no Context.
		final ContentResolver resolver = context.getContentResolver();
		// SIP通话记录在调用线程（主线程）上读
		final List<CallLogBean> sipCalllogs = loadSipCalllog();
		// Contacts are snapshotted here so the worker thread reads one fixed reference even if the
		// framework swaps its list later.
		final List<ContactPersonEntity> contacts = MyFrameworkParams.getInstance().getContactBeans();
		final int count = queryLocalCalllogCount;
		// Generation token for this query. Example: query 1 gets 1 and query 2 gets 2; if query
		// 1's thread finishes last, 1 is no longer equal to queryTimes and its stale list is
		// dropped.
		final int times = ++queryTimes;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// queryLocalCalllog always returns a fresh mutable list, so appending the SIP
				// records is allowed.
				final List<CallLogBean> calllogBeans = queryLocalCalllog(resolver, count);
				calllogBeans.addAll(sipCalllogs);
				// Filling names before sorting is harmless: fillContactInfo edits the beans in
				// place and does not change the order.
				fillContactInfo(calllogBeans, contacts);
				sortByTime(calllogBeans);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// This check runs on the main thread, where queryTimes is also
						// incremented, so the comparison sees the latest value.
						if (times == queryTimes && mCalllogListener != null) {
							mCalllogListener.onQueryCompleted(calllogBeans);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 把连续的、同一号码同一天的通话合并为一条（calllogBeans须最新的在前）
	 */
	public List<CalllogDetailBean> queryContinueDayCalllog(List<CallLogBean> calllogBeans) {
		// Only adjacent records merge. Example for one day: A 10:00, A 09:00, B 08:00, A 07:00
		// gives three rows: A with 2 calls, B with 1, A with 1.
		List<CalllogDetailBean> detailBeans = new ArrayList<CalllogDetailBean>();
		CalllogDetailBean current = null;
		String currentDay = null;
		for (CallLogBean bean : calllogBeans) {
			// Days use the default time zone, so a call near midnight falls on the local calendar
			// day.
			String day = dayOf(bean.getCallLogTime());
			// Numbers are compared after removing spaces, hyphens and brackets, so "138 0013-8000"
			// joins "13800138000"; a form with a country code does not.
			if (current != null && day.equals(currentDay)
					&& normalize(bean.getCallLogNumber()).equals(normalize(current.getCallLogNumber()))) {
				current.getCalllogBean().add(bean);
				current.setOccurrenceNumber(current.getCalllogBean().size());
			} else {
				current = new CalllogDetailBean();
				// The row keeps the number exactly as written in its newest record.
				current.setCallLogNumber(bean.getCallLogNumber());
				// The label is relative to the current time, so the same row reads today, then
				// yesterday, then a plain date on later calls.
				current.setDate(dateLabel(bean.getCallLogTime()));
				current.getCalllogBean().add(bean);
				current.setOccurrenceNumber(1);
				currentDay = day;
				detailBeans.add(current);
			}
		}
		return detailBeans;
	}

	/**
	 * 最新的一条SIP通话记录，没有时为null
	 */
	public static CallLogBean querySoftCalllog(Context context) {
		// Runs on the calling thread and returns null when the SIP engine is not running or has no
		// records.
		List<CallLogBean> sipCalllogs = loadSipCalllog();
		if (sipCalllogs.isEmpty()) {
			return null;
		}
		sortByTime(sipCalllogs);
		// A one-element view of the sorted list, so names are looked up for the newest record
		// only.
		List<CallLogBean> newest = sipCalllogs.subList(0, 1);
		fillContactInfo(newest, MyFrameworkParams.getInstance().getContactBeans());
		return newest.get(0);
	}

	/**
	 * 回拨：把这通电话作为呼出记入手机的通话记录
	 */
	public void saveBackCallLog(String name, String number) {
		// Nothing is written for a null or empty number.
		if (TextUtils.isEmpty(number)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		if (!TextUtils.isEmpty(name)) {
			values.put(CallLog.Calls.CACHED_NAME, name);
		}
		values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		// Zero duration, and NEW set to 0 so the entry is not shown as an unseen call.
		values.put(CallLog.Calls.DURATION, 0);
		values.put(CallLog.Calls.NEW, 0);
		// Writing the call log needs the WRITE_CALL_LOG permission; without it the provider throws
		// a SecurityException, which is not caught here.
		mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/**
	 * 读手机通话记录，最新的count条
	 */
	private static List<CallLogBean> queryLocalCalllog(ContentResolver resolver, int count) {
		List<CallLogBean> calllogBeans = new ArrayList<CallLogBean>();
		Cursor cursor = null;
		try {
			// All rows and columns are read; the count limit is applied after sorting in memory.
			cursor = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
			// A null cursor, which the resolver returns when the provider is unavailable, yields
			// an empty list.
			if (cursor == null) {
				return calllogBeans;
			}
			// getColumnIndex returns -1 for a missing column; number, type and date are read
			// without that check, while the three optional columns below are guarded.
			int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
			int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
			int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
			int nameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int locationIndex = cursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION);
			while (cursor.moveToNext()) {
				String number = cursor.getString(numberIndex);
				// Rows with no number are dropped, so they never reach grouping or search.
				if (TextUtils.isEmpty(number)) {
					continue;
				}
				CallLogBean bean = new CallLogBean();
				bean.setCallLogNumber(number);
				bean.setCallLogType(toCallLogType(cursor.getInt(typeIndex)));
				bean.setCallLogTime(cursor.getLong(dateIndex));
				if (durationIndex >= 0) {
					bean.setCallLogDuration(cursor.getLong(durationIndex));
				}
				if (nameIndex >= 0) {
					bean.setDisplayName(cursor.getString(nameIndex));
				}
				if (locationIndex >= 0) {
					bean.setLocation(cursor.getString(locationIndex));
				}
				calllogBeans.add(bean);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// 不依赖提供者的排序：按时间排好后取最新的count条
		sortByTime(calllogBeans);
		// The sublist is copied so the result does not depend on the larger list and can still
		// take addAll. Example: 250 rows with count 100 keep the newest 100.
		if (calllogBeans.size() > count) {
			return new ArrayList<CallLogBean>(calllogBeans.subList(0, count));
		}
		return calllogBeans;
	}

	/**
	 * 系统通话类型转为16来电、17去电、18未接
	 */
	private static int toCallLogType(int type) {
		// Rejected and blocked calls count as missed; any other system type counts as incoming.
		switch (type) {
		case CallLog.Calls.OUTGOING_TYPE:
			return CallLogBean.CALLLOG_TYPE_OUTGOING;
		case CallLog.Calls.MISSED_TYPE:
		case CallLog.Calls.REJECTED_TYPE:
		case CallLog.Calls.BLOCKED_TYPE:
			return CallLogBean.CALLLOG_TYPE_MISSED;
		default:
			return CallLogBean.CALLLOG_TYPE_INCOMING;
		}
	}

	/**
	 * SIP通话记录：主叫是自己的帐号即为呼出（号码取被叫），否则为呼入（号码取主叫）
	 */
	private static List<CallLogBean> loadSipCalllog() {
		List<CallLogBean> calllogBeans = new ArrayList<CallLogBean>();
		// SIP引擎没有运行（例如回拨模式）时没有SIP通话记录可读
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {
			return calllogBeans;
		}
		LinphoneCallLog[] calllogs = SipCalllogService.loadCalllog();
		if (calllogs == null) {
			return calllogBeans;
		}
		for (LinphoneCallLog calllog : calllogs) {
			// Direction is inferred from the caller's user name only; a record whose caller is not
			// this device's account is treated as incoming.
			boolean outgoing = isOwnAccount(calllog.getFrom().getUserName());
			String number = outgoing ? calllog.getTo().getUserName() : calllog.getFrom().getUserName();
			if (TextUtils.isEmpty(number)) {
				continue;
			}
			CallLogBean bean = new CallLogBean();
			bean.setCallLogNumber(number);
			// SIP records are only ever outgoing or incoming here, never missed.
			bean.setCallLogType(outgoing ? CallLogBean.CALLLOG_TYPE_OUTGOING : CallLogBean.CALLLOG_TYPE_INCOMING);
			bean.setCallLogTime(calllog.getTimestamp());
			bean.setCallLogDuration(calllog.getCallDuration());
			calllogBeans.add(bean);
		}
		return calllogBeans;
	}

	/**
	 * 是否本机的SIP帐号（已存帐号的用户名，或"86"+登录用户名）
	 */
	private static boolean isOwnAccount(String userName) {
		if (TextUtils.isEmpty(userName)) {
			return false;
		}
		LinphonePreferences preferences = LinphonePreferences.instance();
		// Every saved SIP account is checked, so records from any of them count as this device's.
		for (int i = 0; i < preferences.getAccountCount(); i++) {
			if (userName.equals(preferences.getAccountUsername(i))) {
				return true;
			}
		}
		String username = MyFrameworkParams.getInstance().getUsername();
		// Fallback for the login name. Example: login 13800138000 matches the SIP user name
		// 8613800138000.
		return !TextUtils.isEmpty(username) && userName.equals("86" + username);
	}

	/**
	 * 名字（和没有归属地时的归属地）取自通讯录；通讯录里没有时用记录里的名字，再没有时用号码
	 */
	private static void fillContactInfo(List<CallLogBean> calllogBeans, List<ContactPersonEntity> contacts) {
		// Only contacts that have both a number and a name can supply names.
		List<ContactPersonEntity> named = new ArrayList<ContactPersonEntity>();
		// 号码→联系人（null表示通讯录里没有），同号的记录只查一次
		Map<String, ContactPersonEntity> byNumber = new HashMap<String, ContactPersonEntity>();
		if (contacts != null) {
			for (ContactPersonEntity contact : contacts) {
				if (!TextUtils.isEmpty(contact.getPhoneNumber()) && !TextUtils.isEmpty(contact.getDisplayName())) {
					named.add(contact);
					// If two contacts share a cleaned number, the later one in the list wins the
					// exact lookup.
					byNumber.put(normalize(contact.getPhoneNumber()), contact);
				}
			}
		}
		for (CallLogBean bean : calllogBeans) {
			String number = normalize(bean.getCallLogNumber());
			ContactPersonEntity contact = null;
			// containsKey separates a number cached as not found (null value) from one not looked
			// up yet, so each distinct number is scanned at most once.
			if (byNumber.containsKey(number)) {
				contact = byNumber.get(number);
			} else {
				// 写法不同的同一号码，例如带国家码
				for (ContactPersonEntity c : named) {
					if (PhoneNumberUtils.compare(number, normalize(c.getPhoneNumber()))) {
						contact = c;
						break;
					}
				}
				// The result is cached even when null, so repeat calls to the same unknown number
				// skip the linear scan.
				byNumber.put(number, contact);
			}
			if (contact != null) {
				bean.setDisplayName(contact.getDisplayName());
				// A location already in the record wins over the contact's.
				if (TextUtils.isEmpty(bean.getLocation())) {
					bean.setLocation(contact.getLocation());
				}
			} else if (TextUtils.isEmpty(bean.getDisplayName())) {
				bean.setDisplayName(bean.getCallLogNumber());
			}
		}
	}

	/** 最新的在前 */
	private static void sortByTime(List<CallLogBean> calllogBeans) {
		Collections.sort(calllogBeans, new Comparator<CallLogBean>() {
			@Override
			public int compare(CallLogBean lhs, CallLogBean rhs) {
				// Explicit comparisons instead of subtracting longs avoid overflow when narrowing
				// to int; equal times keep their order because Collections.sort is stable.
				return lhs.getCallLogTime() > rhs.getCallLogTime() ? -1
						: (lhs.getCallLogTime() < rhs.getCallLogTime() ? 1 : 0);
			}
		});
	}

	/** 去掉号码中的空格、横线和括号（NineKeyboardQuickSearch也用它） */
	static String normalize(String number) {
		// Only whitespace, hyphens and brackets are removed; a plus sign stays. Example: "(010)
		// 1234-5678" becomes "01012345678", and null becomes "".
		return number == null ? "" : number.replaceAll("[\\s\\-()]", "");
	}

	private static String dayOf(long time) {
		// A new formatter on every call, because SimpleDateFormat is not thread-safe and this can
		// run on more than one thread.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
	}

	/** 今天、昨天，或yyyy-MM-dd */
	private String dateLabel(long time) {
		// Yesterday comes from moving a Calendar back one day, so month and year boundaries are
		// handled.
		Calendar day = Calendar.getInstance();
		String today = dayOf(day.getTimeInMillis());
		day.add(Calendar.DAY_OF_YEAR, -1);
		String yesterday = dayOf(day.getTimeInMillis());
		String date = dayOf(time);
		if (date.equals(today)) {
			return mContext.getString(R.string.today);
		} else if (date.equals(yesterday)) {
			return mContext.getString(R.string.yesterday);
		}
		return date;
	}
}
