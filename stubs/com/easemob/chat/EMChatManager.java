package com.easemob.chat;

import java.util.Hashtable;

/**
 * 替身：外部聊天库（com.easemob.chat）的聊天管理。没有服务器：会话和消息都只在内存里，
 * 以对方用户名为键；发出的消息存进其接收方的会话。
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/** 全部会话，键为对方用户名 */
	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** 与 username 的会话，没有时新建一个空会话 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** 把消息存进其接收方的会话；第二个参数替身不用（没有服务器，也没有消息监听） */
	public synchronized void saveMessage(EMMessage message, boolean unused) {
		getConversation(message.getTo()).addMessage(message);
	}

	/** 发送消息：没有服务器，只存进其接收方的会话 */
	public void sendMessage(EMMessage message) {
		saveMessage(message, false);
	}
}
