/*
 * Sends form POST and GET requests with HttpURLConnection and returns the response body as UTF-8
 * text. Every public method goes through request, which sets timeouts, writes any form body,
 * checks the status and reads the body. Socket timeouts are turned into ConnectTimeoutException.
 * One variant turns timeout and unknown-host errors into short code strings instead of throwing.
 */
package com.quamelio.my_library.util.net;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * @ClassName: HttpUtils
 * @Description: HTTP请求（HttpURLConnection，遵从JVM的代理设置）。表单POST和GET，UTF-8，连接和读取超时各10秒。
 *               超时（连接或读取）抛ConnectTimeoutException，域名无法解析抛UnknownHostException，
 *               其他错误（包括非200的应答）抛IOException
 */
public class HttpUtils {

	/**
	 * Applies to the connect and to each read on its own, not to the whole request.
	 */
	private static final int TIMEOUT = 10 * 1000;

	private static final String CHARSET = "UTF-8";

	/** 表单POST，返回应答正文 */
	public static String getDataFromHttpPost(String url, Map<String, String> params) throws IOException {
		return request(url, params, false);
	}

	/** GET，返回应答正文 */
	public static String getDataFromHttpGet(String url) throws IOException {
		return request(url, null, false);
	}

	/**
	 * 表单POST（请求后关闭连接），返回应答正文；超时时返回"19"，域名无法解析时返回"22"
	 */
	public static String getDatafFromPostConnClose(String url, Map<String, String> params) throws IOException {
		try {
			// Only these two failures become codes. Other IOExceptions, such as a non-200 status,
			// are still thrown.
			return request(url, params, true);
		} catch (ConnectTimeoutException e) {
			return "19";
		} catch (UnknownHostException e) {
			return "22";
		}
	}

	private static String request(String url, Map<String, String> params, boolean closeConnection) throws IOException {
		// A malformed URL throws MalformedURLException, which is an IOException, before the try
		// block.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (closeConnection) {
				// Asks the server to close the connection after the response instead of keeping it
				// for reuse.
				conn.setRequestProperty("Connection", "close");
			}
			if (params != null) {
				// The body is encoded first so its exact byte length is known for fixed-length
				// streaming.
				byte[] body = encodeForm(params).getBytes(CHARSET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				// A fixed length sends the body with Content-Length instead of buffering or
				// chunked encoding. It must equal body.length exactly.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// This call sends the request if it has not gone yet, so connect and read timeouts can
			// also come from here.
			int status = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, is treated as a failure.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			return readAll(conn.getInputStream());
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException(e.getMessage() + " (" + url + ")");
		} finally {
			// Runs on success and on every error, so the connection is always released.
			conn.disconnect();
		}
	}

	private static String encodeForm(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// For example, {a=1, b=x y} gives a=1&b=x+y, since URLEncoder writes a space as +. The
			// pairs follow the map's iteration order.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
			// A null value still sends the key with an empty value, as in key=.
			if (entry.getValue() != null) {
				sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are decoded as UTF-8 whatever charset the response declares.
			return out.toString(CHARSET);
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}
}
