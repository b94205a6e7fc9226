/*
 * Opens the SQLite file at the given path read-only; the caller must close the returned database.
 */
package com.quamelio.my_library.bean;

import android.database.sqlite.SQLiteDatabase;

/**
 * @Description <b> 以只读方式打开数据库</b>
 */
public class AddressDao {

	public static SQLiteDatabase getAddressDB(String path) {
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
	}

}
