/*
 * Stands in for the system contacts store in tests. A raw_contacts row is one contact, and its
 * data rows, such as phone numbers, point at it through raw_contact_id. Reads of data and
 * data/phones go through DATA_VIEW, which joins each data row with its contact's columns. Updates
 * and deletes of data select their rows through the same view, so selections may name contact
 * columns. Deleting raw contacts removes their data rows first.
 */
package com.talmemex.testutil;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * 测试用的内存通讯录（authority com.android.contacts），代替系统的通讯录提供者：
 * raw_contacts一行即一个联系人（contact_id等于其_id，查询键lookup为"0r"+_id），data行挂在raw contact下。
 * 支持raw_contacts、data的增删改查和data/phones（电话号码行带上联系人的名字、contact_id、lookup、sort_key，photo_id为0）。
 */
public class FakeContactsProvider extends ContentProvider {

	private static final int RAW = 1, DATA = 2, PHONES = 3;
	/**
	 * Uris that match none of the three paths give null from query. insert, update and delete
	 * treat every Uri except raw_contacts as the data table.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}
	/**
	 * Used as a subquery in FROM, so callers can select or filter on contact_id, display_name,
	 * sort_key, photo_id and lookup as if they were data columns. For example, a phone row of raw
	 * contact 5 gets contact_id 5 and lookup "0r5".
	 */
	private static final String DATA_VIEW = "(SELECT d.*, r.contact_id, r.display_name, r.display_name AS sort_key,"
			+ " 0 AS photo_id, '0r' || r._id AS lookup FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id)";

	private SQLiteDatabase db;

	/** 注册到当前测试的ContentResolver */
	public static FakeContactsProvider install() {
		return Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** 加一个联系人（名字行和若干电话行），返回raw contact的_id */
	public long addContact(String name, String... numbers) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		// Numbers are stored exactly as given. The ContentValues object is reused and cleared
		// before each phone row so the name does not leak into data rows.
		long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, v));
		for (String number : numbers) {
			v.clear();
			v.put("raw_contact_id", id);
			v.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			v.put("data1", number);
			insert(ContactsContract.Data.CONTENT_URI, v);
		}
		return id;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " display_name TEXT, account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 TEXT)");
		return true;
	}

	/**
	 * A null selection yields no WHERE clause, so the enclosing statement covers every row.
	 */
	private static String where(String selection) {
		return selection == null ? "" : " WHERE " + selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Strips "COLLATE LOCALIZED" from the sort order, so "display_name COLLATE LOCALIZED ASC"
		// reaches SQLite as "display_name  ASC".
		String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
		switch (MATCHER.match(uri)) {
		case RAW:
			return db.query("raw_contacts", projection, selection, args, null, null, order);
		case DATA:
			return db.query(DATA_VIEW, projection, selection, args, null, null, order);
		case PHONES:
			// The caller's selection is wrapped in parentheses so that an OR inside it cannot
			// widen the result past phone rows.
			String sel = "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
					+ (selection == null ? "" : " AND (" + selection + ")");
			return db.query(DATA_VIEW, projection, sel, args, null, null, order);
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) == RAW) {
			long id = db.insert("raw_contacts", null, values);
			// contact_id is set to the row's own _id, which is only known after the insert.
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
			return ContentUris.withAppendedId(uri, id);
		}
		return ContentUris.withAppendedId(uri, db.insert("data", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		if (MATCHER.match(uri) == RAW) {
			return db.update("raw_contacts", values, selection, args);
		}
		// The update targets data rows whose _id the view selects, so the selection can use view
		// columns while only the data table changes.
		return db.update("data", values, "_id IN (SELECT _id FROM " + DATA_VIEW + where(selection) + ")", args);
	}

	/** 删除raw contact时一并删除它的data行 */
	@Override
	public int delete(Uri uri, String selection, String[] args) {
		if (MATCHER.match(uri) == RAW) {
			// The data rows are deleted before their raw contacts, because the subquery finds
			// nothing once the raw_contacts rows are gone. The same args bind both statements.
			// SQLiteDatabase.execSQL rejects null bind args, so an empty array is passed instead.
			db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts" + where(selection) + ")",
					args == null ? new Object[0] : args);
			return db.delete("raw_contacts", selection, args);
		}
		return db.delete("data", "_id IN (SELECT _id FROM " + DATA_VIEW + where(selection) + ")", args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
