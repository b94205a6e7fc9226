package com.lidroid.xutils.http;

/**
 * 替身：外部工具库（com.lidroid.xutils）的请求结果：send 得到回复正文，download 得到保存的文件。
 */
public class ResponseInfo<T> {
	/**
	 * The library's ResponseInfo also carries the status code and headers; only result exists
	 * here.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
