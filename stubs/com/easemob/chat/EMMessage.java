package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身：外部聊天库（com.easemob.chat）的消息，只有本应用调用的成员。
 * 消息时间为建立时刻（毫秒）；setMsgTime（库里也有）供测试给出确定的时间。
 */
public class EMMessage {

	public enum Type {
		TXT
	}

	private long msgTime = System.currentTimeMillis();
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private String to;
	private String msgId;
	private MessageBody body;

	private EMMessage() {
	}

	/** 新建一条要发出的消息 */
	public static EMMessage createSendMessage(Type type) {
		// The type argument is ignored and no type is stored, unlike the library's EMMessage,
		// which keeps it for getType.
		return new EMMessage();
	}

	/** 接收方用户名 */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
}
