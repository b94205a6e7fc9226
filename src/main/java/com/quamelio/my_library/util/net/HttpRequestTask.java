/*
 * Holds one HTTP request: a URL and a set of form parameters. Whether the parameters are null
 * decides between GET and POST.
 */
package com.quamelio.my_library.util.net;

import java.util.Map;

/**
 * @ClassName: HttpRequestTask
 * @Description: 一个HTTP请求：地址和表单参数；参数为null时HttpRequestClient用GET，否则用POST
 */
public class HttpRequestTask {

	private String requestUrl;

	private Map<String, String> requestParams;

	public HttpRequestTask(String requestUrl, Map<String, String> requestParams) {
		this.requestUrl = requestUrl;
		// The map is stored by reference, not copied. Changing it before the request is sent
		// changes what gets sent.
		this.requestParams = requestParams;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public Map<String, String> getRequestParams() {
		return requestParams;
	}
}
