/*
 * Serializable bean for one SMS message or conversation row. It holds ids on both sides (the local
 * id and thread, and the server id), the sender or recipient, the text, the read state and time,
 * plus counters and recipient data for a conversation. It only stores values; nothing is checked
 * or derived here.
 */
package com.quamelio.my_library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: SMSBean
 * @Description: 一条短信（字段对应短信库与会话的recipient_ids）
 */
public class SMSBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Local message id, kept as a string. serviceId holds the server's id for the same message.
	 */
	private String id;

	/** 短信类型（收/发） */
	private int type;

	private String displayName;

	private String phoneNumber;

	private String content;

	/** 0未读，1已读 */
	private int isRead;

	private long time;

	/**
	 * Stored as given; no value is interpreted here.
	 */
	private int flag;

	private String threadId;

	/** 服务器上的短信id */
	private String serviceId;

	/**
	 * Stored separately from isRead, which describes this single message.
	 */
	private int notRead;

	private int messageCount;

	/**
	 * Raw recipient id string as read. phoneList holds numbers that have been resolved elsewhere.
	 */
	private String recipientIds;

	/**
	 * Stored by reference. The bean neither copies nor checks the list, and it may be null.
	 */
	private List<String> phoneList;

	/**
	 * Numbers start at 0 and references start at null. So a new bean reads as unread (isRead 0)
	 * until it is set.
	 */
	public SMSBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		// Any int is accepted, but only 0 and 1 have a documented meaning.
		this.isRead = isRead;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public int getNotRead() {
		return notRead;
	}

	public void setNotRead(int notRead) {
		this.notRead = notRead;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public String getRecipientIds() {
		return recipientIds;
	}

	public void setRecipientIds(String recipientIds) {
		this.recipientIds = recipientIds;
	}

	public List<String> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(List<String> phoneList) {
		this.phoneList = phoneList;
	}

}
