/*
 * Unchecked exception for when the direct-dial (SIP) class library cannot be loaded; the
 * constructor that takes only a cause supplies a fixed default message.
 */
package com.quamelio.my_library.exception;

/**
 * 加载直拨类库异常
 */
public class LoadSIPCallClassException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LoadSIPCallClassException(String msg) {
		super(msg);
	}

	public LoadSIPCallClassException(Throwable e) {
		super("加载直拨类库失败，找不到相关的类！确认是否已引用相关类库？", e);
	}

	public LoadSIPCallClassException(String msg, Throwable e) {
		super(msg, e);
	}

}
