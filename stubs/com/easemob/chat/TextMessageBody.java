package com.easemob.chat;

/**
 * 替身：外部聊天库（com.easemob.chat）的文字消息内容。
 */
public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
