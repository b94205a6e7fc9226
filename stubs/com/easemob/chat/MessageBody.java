package com.easemob.chat;

/**
 * 替身：外部聊天库（com.easemob.chat）的消息内容基类。
 */
public abstract class MessageBody {
}
