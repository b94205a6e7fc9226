/*
 * Application subclass that keeps a static reference to itself for getInstance and initialises the
 * framework configuration at startup. It also holds the in-memory maps of chat contacts and pinned
 * conversations.
 */
package com.talmemex.activity;

import com.quamelio.my_library.basic.MyApplication;
import com.quamelio.my_library.cfg.FrameworkConfig;
import com.talmemex.db.TopUser;
import com.talmemex.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：读取配置，保存聊天联系人和置顶会话
 */
public class MyBaseApplication extends MyApplication {

	/**
	 * Assigned in onCreate, so getInstance returns null until the application has been created.
	 */
	private static MyBaseApplication instance;

	/** 聊天联系人，key 为用户名（由后台线程设置） */
	private volatile Map<String, User> contactList = new HashMap<String, User>();

	/** 置顶会话 */
	private Map<String, TopUser> topUserList = new HashMap<String, TopUser>();

	public static MyBaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		FrameworkConfig.getInstance().initConfig(this);
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		// Replaces the whole map reference rather than its contents. The field is volatile, so
		// readers on other threads see the new map.
		this.contactList = contactList;
	}

	public Map<String, TopUser> getTopUserList() {
		return topUserList;
	}
}
