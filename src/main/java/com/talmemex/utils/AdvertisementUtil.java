/*
 * Keeps a local SQLite list of downloaded advertisements, each with an image and a video name and
 * path. saveAD writes one row at once on the caller's thread. startQueryAD reads all rows on a new
 * thread and posts the list through mHandler, so onQueryCompleted runs on the main thread. Both
 * paths close the shared helper when they finish, so each call opens the database again.
 */
package com.talmemex.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quamelio.my_library.util.Logger;
import com.talmemex.bean.AdvertisementBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载广告的本地记录（advertisement 库的 advertisement 表）：保存一条广告，在后台查询全部广告，
 * 结果在主线程交给监听器
 */
public class AdvertisementUtil {

	private static final String TAG = "AdvertisementUtil";

	private static final String DB_NAME = "advertisement";
	private static final String TABLE_NAME = "advertisement";

	/** 查询完毕 */
	private static final int ASYNC_QUERY_COMPLETE = 48;

	/**
	 * 查询广告的监听
	 */
	public interface AdvertisementListener {
		void onQueryCompleted(List<AdvertisementBean> beans);
	}

	private AdvertisementListener mListener;
	private AdvertisementDBHelper mDBHelper;

	/**
	 * Bound to the main looper, so results arrive on the UI thread whatever thread built this
	 * object. A message with another what code is dropped, and so is any result when no listener
	 * is set.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ASYNC_QUERY_COMPLETE && mListener != null) {
				mListener.onQueryCompleted((List<AdvertisementBean>) msg.obj);
			}
		}
	};

	public AdvertisementUtil(Context context, AdvertisementListener listener) {
		// The application context is kept, so the helper holds no reference to a caller's
		// activity.
		mDBHelper = new AdvertisementDBHelper(context.getApplicationContext());
		mListener = listener;
	}

	/**
	 * 启动查询已保存的广告
	 */
	public void startQueryAD() {
		// Each call starts its own thread and delivers its own result. The list is never null, at
		// worst empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AdvertisementBean> beans = queryAD();
				Message message = mHandler.obtainMessage();
				message.what = ASYNC_QUERY_COMPLETE;
				message.obj = beans;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 保存一条广告
	 */
	public void saveAD(AdvertisementBean bean) {
		ContentValues values = new ContentValues();
		values.put("iv_name", bean.getIvName());
		values.put("video_name", bean.getVideoName());
		values.put("iv_path", bean.getIvPath());
		values.put("video_path", bean.getVideoPath());
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
		mDBHelper.close();
		Logger.i(TAG, "saveAD " + bean.getIvName() + ", " + bean.getVideoName());
	}

	private List<AdvertisementBean> queryAD() {
		List<AdvertisementBean> beans = new ArrayList<AdvertisementBean>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
			// Ordering by the autoincrement _id returns the advertisements in the order they were
			// saved.
			cursor = db.query(TABLE_NAME, new String[] { "iv_name", "video_name", "iv_path", "video_path" },
					null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				AdvertisementBean bean = new AdvertisementBean();
				bean.setIvName(cursor.getString(0));
				bean.setVideoName(cursor.getString(1));
				bean.setIvPath(cursor.getString(2));
				bean.setVideoPath(cursor.getString(3));
				beans.add(bean);
			}
		} catch (Exception e) {
			// A failure is only logged, and the rows read before it are still returned.
			Logger.e(TAG, "queryAD failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDBHelper.close();
		}
		return beans;
	}

	/** 广告库 */
	private static class AdvertisementDBHelper extends SQLiteOpenHelper {

		AdvertisementDBHelper(Context context) {
			// Schema version 1 with an empty onUpgrade, so the table is created only when the
			// database file is first made.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, iv_name TEXT, video_name TEXT,"
					+ " iv_path TEXT, video_path TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
