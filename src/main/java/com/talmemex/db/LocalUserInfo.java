/*
 * Stores string values about the current user in the app's private SharedPreferences file
 * local_userinfo, through one shared instance.
 */
package com.talmemex.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的当前用户信息（如头像路径 user_image_path），存在应用自己的 local_userinfo 文件里
 */
public class LocalUserInfo {

	private static final String FILE_NAME = "local_userinfo";

	private static LocalUserInfo mInstance;

	private final Context mContext;

	private final SharedPreferences mPreferences;

	private LocalUserInfo(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 得到单例对象（应用换了时重新创建） */
	public synchronized static LocalUserInfo getInstance(Context context) {
		// Holding the application context keeps the singleton from pinning an activity; if
		// getApplicationContext returns null, the given context is used instead.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Rebuilt when the held context is not the current application context, so a stale one is
		// never reused.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new LocalUserInfo(app);
		}
		return mInstance;
	}

	/** 保存一项用户信息 */
	public void setUserInfo(String key, String value) {
		// commit writes synchronously, blocking the calling thread until the file is written; its
		// boolean result is ignored.
		mPreferences.edit().putString(key, value).commit();
	}
}
