/*
 * Writes phone contacts through the Android contacts content provider: insert, update and delete
 * act on RawContacts and Data rows. Each operation reports its outcome to the ContactUtilsCallback
 * given at construction instead of returning it. All provider calls run synchronously on the
 * caller's thread. findDifferent only compares the sizes of two lists.
 */
package com.quamelio.my_library.util.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quamelio.my_library.bean.ContactMutliNumBean;
import com.quamelio.my_library.bean.ContactPersonEntity;

import java.util.List;

public class ContactUtils {
	/**
	 * May be null; every reporting method checks it before calling.
	 */
	private ContactUtilsCallback callback;
	
	public ContactUtils(ContactUtilsCallback callback) {
		this.callback = callback;
	}
	
	static final String PhoneAccountName = "Phone";

	/**
	 * The raw contact and its phone data rows are both matched by the bean's _id. Success is reported if
	 * either update changed a row.
	 */
	public void updatePhoneContact(Context context, ContactMutliNumBean contactMutliNumBean) {
		ContentValues values = new ContentValues();

		int rc1 = 0;
		int rc2 = 0;
		values.clear();
		values.put("display_name", contactMutliNumBean.getDisplayName());

		rc1 = context.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, "_id=?",
				new String[] { contactMutliNumBean.get_id() });
		// Mimetypes to represent phone numbers
		values.clear();
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		values.put("data1", contactMutliNumBean.getPhoneNumber());
		// Matches Data rows by raw_contact_id using the bean's _id, so only phone rows of that raw
		// contact change, and each of them receives the same single number.
		rc2 = context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, "raw_contact_id=? AND mimetype=?",
				new String[] { contactMutliNumBean.get_id() + "", "vnd.android.cursor.item/phone_v2" });
		if (callback != null) {
			callback.updateContactCompleted(rc1 > 0 || rc2 > 0);
		}
	}
	
	public boolean updateAllPhoneContact(Context context, List<ContactMutliNumBean> contactMutliNumBean){
		ContentValues values = new ContentValues();
		values.clear();
		
		return false;
	}

	/**
	 * 删除联系人，结果通过回调返回
	 * 
	 * @param context
	 * @param keyID
	 * @param lookupKey
	 *            联系人查询键：按它删除数据行，并按它对应的contact_id删除原始联系人
	 */
	public void deletePhoneContact(Context context, String keyID,String lookupKey) {
		int rc1 = 0;
		int rc2 = 0;
		ContentResolver cr = context.getContentResolver();

		// The raw contact is removed by contact_id, which must be looked up through the lookup key
		// before the Data rows carrying that key are deleted.
		String condition = "contact_id =?";
		// This is the fallback when no Data row has this lookup key: the lookup key string itself
		// is then used as the contact_id.
		String contactId = lookupKey;
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { "contact_id" }, "lookup =?", new String[] { lookupKey }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getString(0);
			}
			cursor.close();
		}
		// Data rows go first, and the contact_id was read beforehand, because after this delete
		// the lookup query would find nothing.
		rc1 = cr.delete(ContactsContract.Data.CONTENT_URI, "lookup =?", new String[] { lookupKey });
		rc2 = cr.delete(ContactsContract.RawContacts.CONTENT_URI, condition, new String[] { contactId });
		if (callback != null) {
			// Reports the combined row count only when both deletes removed rows; e.g. 3 data rows
			// plus 1 raw contact gives 4, while 3 and 0 gives 0.
			callback.deleteContactCompleted((rc1 > 0 && rc2 > 0) ? (rc1 + rc2) : 0);
		}
	}

	/**
	 * 添加一个新的联系人
	 * 
	 * @param context
	 * @param contact
	 *            需要添加的联系人
	 */
	public void insertPhoneContact(Context context, ContactMutliNumBean contact) {
		Uri rcUri = null;
		ContentValues values = new ContentValues();

		// With a null account name and type, the new raw contact is not tied to any sync account.
		values.putNull("account_name");
		values.putNull("account_type");
		values.put("display_name", contact.getDisplayName());
		rcUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
		// parseId takes the trailing numeric segment of the returned URI, which is the new raw
		// contact's row id; it is written back to the bean as a string.
		long contactId = ContentUris.parseId(rcUri);
		contact.set_id(contactId + "");
		// add name
		values.clear();
		values.put("raw_contact_id", contactId);
		values.put("mimetype", "vnd.android.cursor.item/name");
		// On a name row, data2 is the given-name column, so the whole display name is stored as
		// the given name.
		values.put("data2", contact.getDisplayName());
		// The phone row is inserted only if this name insert returned a URI. The callback reports
		// whether the last attempted insert succeeded, and every number gets the work phone type.
		rcUri = context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

		// add phone
		if (rcUri != null) {
			values.clear();
			values.put("raw_contact_id", contactId);
			values.put("mimetype", "vnd.android.cursor.item/phone_v2");
			values.put("data1", contact.getPhoneNumber());
			// phone type
			values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			rcUri = context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
		if (callback != null) {
			callback.addContactCompleted(rcUri != null);
		}
	}

	/**
	 * Returns null when both lists have the same size; either list being null throws when its size
	 * is read.
	 */
	public static ContactPersonEntity findDifferent(List<ContactPersonEntity> newList, List<ContactPersonEntity> oldList) {
		ContactPersonEntity result = null;

		int newLen = newList.size();
		int oldLen = oldList.size();
		int maxLen = 0;

		if (newLen > oldLen) {
			maxLen = newLen;
		} else if (newLen < oldLen) {
			maxLen = oldLen;
		} else {
			return result;// 相等就退出
		}

		for (int x = 0; x < maxLen; x++) {
		}

		return result;
	}
}
