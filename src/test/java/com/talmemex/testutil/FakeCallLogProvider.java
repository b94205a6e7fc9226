/*
 * Stands in for the system call log in tests. install registers it under CallLog.AUTHORITY, and
 * onCreate makes one calls table in an in-memory SQLite database. Every query, insert, update and
 * delete goes to that table whatever Uri it is given. addCall is a shortcut that goes through
 * insert.
 */
package com.talmemex.testutil;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/**
 * 测试用的内存通话记录（authority call_log），代替系统的通话记录提供者：calls 表的增删改查。
 */
public class FakeCallLogProvider extends ContentProvider {

	private SQLiteDatabase db;

	/** 注册到当前测试的ContentResolver */
	public static FakeCallLogProvider install() {
		return Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
	}

	/** 加一条通话记录（类型为 CallLog.Calls 的 INCOMING_TYPE 等） */
	public void addCall(String number, int type, long date, long duration) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, duration);
		insert(CallLog.Calls.CONTENT_URI, v);
	}

	@Override
	public boolean onCreate() {
		// create(null) opens an in-memory database, so each installed provider starts with an
		// empty call log.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
				+ " type INTEGER, date INTEGER, duration INTEGER, new INTEGER, geocoded_location TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The Uri is ignored. Selection and sort order go to SQLite unchanged, so they may name
		// only columns of the calls table above.
		return db.query("calls", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, and the returned Uri
		// then ends in -1.
		return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("calls", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("calls", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
