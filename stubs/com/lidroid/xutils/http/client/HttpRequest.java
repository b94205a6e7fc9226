package com.lidroid.xutils.http.client;

/**
 * 替身：外部工具库（com.lidroid.xutils）的请求类型，只有本应用用到的 POST。
 */
public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * The library's HttpMethod also has GET, PUT, DELETE and others; only POST exists here.
		 */
		POST
	}
}
