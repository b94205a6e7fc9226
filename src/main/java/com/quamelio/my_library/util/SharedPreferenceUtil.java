/*
 * Process-wide wrapper over the app's default SharedPreferences. It offers getters with fixed
 * defaults and puts that write to one shared Editor. A put either commits at once or stays staged
 * until some later commit. Because the Editor is shared, any committing put or a call to commit()
 * also writes every change staged before it.
 */
package com.quamelio.my_library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * @ClassName: SharedPreferenceUtil
 * @Description: 应用的默认SharedPreferences。所有put都写入同一个Editor：带commit参数为true时立即提交，
 *               两个参数的put和commit参数为false的put先暂存，等commit()一起提交
 */
public class SharedPreferenceUtil {

	/**
	 * Guarded by the synchronized getInstance.
	 */
	private static SharedPreferenceUtil mInstance;

	private final Context mContext;

	private final SharedPreferences mPreferences;

	/**
	 * One Editor for the whole instance. This is what lets two-argument puts wait for a later
	 * commit.
	 */
	private final SharedPreferences.Editor mEditor;

	private SharedPreferenceUtil(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mEditor = mPreferences.edit();
	}

	/** 得到单例对象（应用换了时重新创建） */
	public synchronized static SharedPreferenceUtil getInstance(Context context) {
		// Keeps the application context so an Activity is not held. If getApplicationContext
		// returns null, it falls back to the given context.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different context gives a new instance with a new Editor. Changes staged on the old
		// Editor are then never committed through this class.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new SharedPreferenceUtil(app);
		}
		return mInstance;
	}

	/** 没有时返回null */
	public String getString(String key) {
		return mPreferences.getString(key, null);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	/** 没有时返回false */
	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	/** 暂存，commit()时提交 */
	public void putString(String key, String value) {
		// Nothing is saved until commit() or a put with isCommit set to true.
		mEditor.putString(key, value);
	}

	public void putString(String key, String value, boolean isCommit) {
		mEditor.putString(key, value);
		if (isCommit) {
			// Commits everything staged so far, not just this key.
			commit();
		}
	}

	public void putBoolean(String key, boolean value, boolean isCommit) {
		mEditor.putBoolean(key, value);
		if (isCommit) {
			commit();
		}
	}

	public void putInt(String key, int value, boolean isCommit) {
		mEditor.putInt(key, value);
		if (isCommit) {
			commit();
		}
	}

	public void putLong(String key, long value, boolean isCommit) {
		mEditor.putLong(key, value);
		if (isCommit) {
			commit();
		}
	}

	/** 提交暂存的修改 */
	public boolean commit() {
		// Saves the changes synchronously and returns false if the write failed.
		return mEditor.commit();
	}
}
