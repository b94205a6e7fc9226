package com.lidroid.xutils.exception;

/**
 * 替身：外部工具库（com.lidroid.xutils）的网络异常。
 * 异常码为服务器的 HTTP 状态码；连接或读写失败时为 0。
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
