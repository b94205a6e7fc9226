/*
 * SQLite helper for a local friends cache. The database and table names come from the constructor,
 * so one class can serve more than one table. The table holds an auto-increment id, a lookup key,
 * a display name, a phone number and a photo URL.
 */
package com.quamelio.my_library.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @ClassName: DBopenHelper
 * @Description: 好友缓存库，创建时建好构造参数给出的表（如monkey_backcall库的friends表）
 */
public class DBopenHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper, which runs onCreate only when the database file is new.
	 */
	private static final int VERSION = 1;

	private String tableName;

	public DBopenHelper(Context context, String dbName, String tableName) {
		super(context, dbName, null, VERSION);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table name is built into the SQL text. IF NOT EXISTS keeps the statement harmless if
		// the table is already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT,"
				+ " phone_number TEXT, photo_url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
