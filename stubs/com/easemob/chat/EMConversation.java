package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：外部聊天库（com.easemob.chat）的会话：与一个用户的全部消息，按存入顺序。
 */
public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** 最后一条消息，没有时为 null */
	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	void addMessage(EMMessage message) {
		messages.add(message);
	}
}
