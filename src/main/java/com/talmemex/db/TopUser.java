/*
 * A pinned conversation: the conversation's user name and the time it was pinned, as a long; a
 * plain holder with no checks.
 */
package com.talmemex.db;

/**
 * 置顶的会话
 */
public class TopUser {

	/** 会话的用户名 */
	private String userName;
	/** 置顶时间 */
	private long time;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
