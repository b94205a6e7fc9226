/*
 * Message-thread entry that extends SMSBean with the messages it groups, their phone numbers, a
 * recipient id string, a message count and an unread count. The copy constructor seeds it from one
 * SMSBean, and the overridden accessors read and write fields declared here, so SMSBean's own
 * accessors are bypassed for these values.
 */
package com.quamelio.my_library.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SMSMultiBean
 * @Description: 短信实体类
 */
public class SMSMultiBean extends SMSBean {

	private static final long serialVersionUID = 1L;

	private List<SMSBean> smsList;

	private String recipientIds;

	private List<String> phoneList;

	/** 短信包含条数 */
	private int messageCount;

	/** 未读条数 */
	private int notRead;

	public SMSMultiBean() {
		super();
	}

	public SMSMultiBean(SMSBean smsBean) {
		super();
		this.setId(smsBean.getId());
		this.setType(smsBean.getType());
		this.setDisplayName(smsBean.getDisplayName());
		this.setPhoneNumber(smsBean.getPhoneNumber());
		this.setContent(smsBean.getContent());
		this.setIsRead(smsBean.getIsRead());
		this.setTime(smsBean.getTime());
		this.setFlag(smsBean.getFlag());
		this.setThreadId(smsBean.getThreadId());
		// These setters are the overrides below, so the copied unread count, message count and
		// recipient ids land in this class's fields.
		this.setNotRead(smsBean.getNotRead());
		this.setMessageCount(smsBean.getMessageCount());
		this.setRecipientIds(smsBean.getRecipientIds());
		this.setServiceId(smsBean.getServiceId());

		// A new entry starts with just the source message and its number, so each list has one
		// element; messageCount is copied, not taken from the list size.
		List<SMSBean> smsList = new ArrayList<SMSBean>();
		smsList.add(smsBean);
		setSmsList(smsList);

		List<String> phoneList = new ArrayList<String>();
		phoneList.add(smsBean.getPhoneNumber());
		setPhoneList(phoneList);
	}

	@Override
	public int getMessageCount() {
		return messageCount;
	}

	@Override
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public List<SMSBean> getSmsList() {
		return smsList;
	}

	public void setSmsList(List<SMSBean> smsList) {
		this.smsList = smsList;
	}

	@Override
	public String getRecipientIds() {
		return recipientIds;
	}

	@Override
	public void setRecipientIds(String recipientIds) {
		this.recipientIds = recipientIds;
	}

	@Override
	public List<String> getPhoneList() {
		return phoneList;
	}

	@Override
	public void setPhoneList(List<String> phoneList) {
		this.phoneList = phoneList;
	}

	@Override
	public int getNotRead() {
		return notRead;
	}

	@Override
	public void setNotRead(int notRead) {
		this.notRead = notRead;
	}

	@Override
	public String toString() {
		// Prints only the fields declared in this class.
		return "SMSMultiBean [smsList=" + smsList + ", recipientIds=" + recipientIds
				+ ", phoneList=" + phoneList + ", messageCount=" + messageCount + ", notRead="
				+ notRead + "]";
	}

}
