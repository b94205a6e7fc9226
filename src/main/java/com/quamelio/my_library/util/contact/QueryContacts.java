/*
 * Loads every phone-number row from the contacts provider asynchronously through
 * AsyncQueryHandler. Each row becomes a ContactPersonEntity with pinyin search keys, an index
 * letter and an optional JPEG photo. Results go to the QueryContactCallback if one was given;
 * otherwise a non-empty list is stored in MyFrameworkParams and its size is saved in preferences.
 * isComplete becomes true only after onQueryComplete has run. loadContact must be called on a
 * thread with a Looper, because AsyncQueryHandler delivers onQueryComplete on that thread.
 */
package com.quamelio.my_library.util.contact;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.bean.SearchSortKeyBean;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.ResourceReader;
import com.quamelio.my_library.util.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class QueryContacts {

	private QueryContactCallback callback;

	public QueryContacts(QueryContactCallback queryContactCallback) {
		callback = queryContactCallback;
	}

	/**
	 * 加载联系人
	 */
	public void loadContact(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Column order matters, because onQueryComplete reads by index: 1 is display_name, 2 is
		// the number, 4 is contact_id, 5 is photo_id and 6 is lookup.
		String[] projection = { "_id", "display_name", "data1", "sort_key", "contact_id", "photo_id", "lookup" };
		List<ContactPersonEntity> contactLists = new ArrayList<ContactPersonEntity>();
		MyAsyncQueryHandler asyncQuery = new MyAsyncQueryHandler(context, contentResolver, contactLists);
		// Rows arrive ordered by sort_key under localized collation, and the built list keeps that
		// order.
		asyncQuery.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * 异步查询类
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		private List<ContactPersonEntity> contactLists;
		private Context mContext;
		private ContentResolver resolver;

		/**
		 * The list passed in is replaced when the cursor has rows, so it is reported only for a
		 * null or empty cursor.
		 */
		public MyAsyncQueryHandler(Context context, ContentResolver cr, List<ContactPersonEntity> contactLists) {
			super(cr);
			this.contactLists = contactLists;
			mContext = context;
			resolver = cr;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Any exception while building entities is swallowed, and the partly filled list is
			// still reported below.
			try {
				if (cursor != null && cursor.getCount() > 0) {
					contactLists = new ArrayList<ContactPersonEntity>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						String name = cursor.getString(1);
						String number = cursor.getString(2);
						int contactId = cursor.getInt(4);
						Long photoId = cursor.getLong(5);
						String lookUpKey = cursor.getString(6);
						// Rows with an empty number are skipped entirely, so a contact with
						// several numbers yields one entity per non-empty number.
						if (TextUtils.isEmpty(number))
							continue;
						ContactPersonEntity cb = new ContactPersonEntity();
						// The _id field holds the provider lookup key, not a row id; this is the
						// form ContactUtils.deletePhoneContact expects as lookupKey.
						cb.set_id(lookUpKey);
						cb.setDisplayName(name);
						cb.setContactId(contactId + "");
						// Strips spaces and hyphens, e.g. "138 0000-1111" becomes "13800001111".
						cb.setPhoneNumber(number.replace(" ", "").replace("-", ""));
						if (name != null && !"".equals(name)) {// 名字不为空
							SearchSortKeyBean searchSortKeyBean = PinYinUtil.converterPinYinToSearchBean(name.trim());

							// 使用PingYinUtil类来进行获取拼音
							String indexLetter = "#";
							// The index letter is the first short-pinyin character if it is an
							// uppercase A to Z or "#", and otherwise "#"; e.g. "Z" is kept, while
							// a digit or lowercase letter becomes "#".
							if (searchSortKeyBean.getShortPinYinArray() != null && !searchSortKeyBean.getShortPinYinArray().isEmpty()) {
								indexLetter = searchSortKeyBean.getShortPinYinArray().get(0) + "";
								if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ#".contains(indexLetter)) {
									indexLetter = "#";
								}
							}
							cb.setTypeName(indexLetter);
							cb.setSearchSortKeyBean(searchSortKeyBean);
							// The location is set only for contacts with a non-empty name; unnamed
							// contacts also get no type name or search bean.
							cb.setLocation(mContext.getString(ResourceReader.read(mContext, "string", "local_call")));
						}
						byte[] photo = null;
						// The photo is opened by contact id, decoded and re-encoded as JPEG bytes;
						// if decoding fails, the photo stays null.
						if (photoId > 0) {
							// 得到联系人头像Bitamp
							Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
							InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
							Bitmap contactPhoto = BitmapFactory.decodeStream(input);
							if (contactPhoto != null) {
								photo = imgToByte(contactPhoto);
							}
						}
						cb.setContactPhoto(photo);
						contactLists.add(cb);
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {// 关闭游标
					cursor.close();
				}
			}
			// The callback takes precedence: the list is stored in MyFrameworkParams and
			// preferences only when no callback was given.
			if (callback != null) {
				callback.queryCompleted(contactLists);
			} else if (!contactLists.isEmpty()) {// 通讯录为空时不存，读它的页面照旧提示为空
				MyFrameworkParams.getInstance().setContactBeans(contactLists);
				SharedPreferenceUtil mPreferenceUtil = SharedPreferenceUtil.getInstance(mContext);
				mPreferenceUtil.putString("contactssize", String.valueOf(contactLists.size()), true);
			}
			Logger.i("QueryContacts", "MyAsyncQueryHandler查询联系人结束，联系人个数：" + contactLists.size());
			// Set after reporting, so isComplete turns true only once the callback or the storage
			// step has finished.
			queryFinished = true;
		}
	}

	/**
	 * Compresses at JPEG quality 100 into memory; any alpha channel is lost.
	 */
	public byte[] imgToByte(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public Bitmap byteToBitmap(byte[] bp) {
		return BitmapFactory.decodeByteArray(bp, 0, bp.length);
	}

	private boolean queryFinished = false;

	public boolean isComplete() {
		return queryFinished;
	}

}
