package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身：外部工具库（com.lidroid.xutils）的 HTTP 工具，只有本应用调用的 send 与 download。
 * 请求经 java.net.HttpURLConnection（遵从 JVM 的代理设置），在工作线程上执行；
 * 回调（onStart、onLoading、onSuccess、onFailure）都回到主线程。
 * 状态码 300 及以上按失败处理，异常码为该状态码。
 */
public class HttpUtils {
	/** 连接与读取超时（毫秒） */
	private static final int TIMEOUT = 10 * 1000;
	/** 下载进度回调的最短间隔（毫秒） */
	private static final long LOADING_INTERVAL = 200;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 发送请求：params 作为请求体（表单，或有文件时为 multipart），成功时 result 为回复正文（UTF-8）
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// Unlike the library's send, nothing is returned here, so there is no handler to cancel
		// with and a started request always runs to its end; download below behaves the same way.
		mainHandler.post(callBack::onStart);
		new Thread(() -> {
			try {
				byte[] body = params == null ? new byte[0] : params.getBody();
				HttpURLConnection conn = open(url);
				// Only POST exists in this stub's HttpMethod, so every request sent here writes a
				// body, even an empty one.
				conn.setRequestMethod(method.name());
				conn.setDoOutput(true);
				if (params != null) {
					conn.setRequestProperty("Content-Type", params.getContentType());
				}
				conn.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
				mainHandler.post(() -> callBack.onLoading(body.length, body.length, true));
				if (failed(conn, callBack)) {
					return;
				}
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					copy(in, reply, -1, 0, null);
				}
				String result = new String(reply.toByteArray(), StandardCharsets.UTF_8);
				mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<String>(result)));
			} catch (IOException e) {
				fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
			}
		}).start();
	}

	/**
	 * 下载到 target（缺的上级目录会建好）。autoResume：target 已有内容时只取其余部分接在后面
	 * （服务器不支持断点时整份重下）；autoRename：服务器在 Content-Disposition 里给了文件名时，
	 * 下完改用该名（同一目录）。成功时 result 为保存的文件。
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		mainHandler.post(callBack::onStart);
		new Thread(() -> {
			try {
				File file = new File(target);
				File dir = file.getAbsoluteFile().getParentFile();
				if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
					throw new IOException("cannot create " + dir);
				}
				long have = autoResume && file.isFile() ? file.length() : 0;
				HttpURLConnection conn = open(url);
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
					if (conn.getResponseCode() == 416) { // 已下完
						succeed(callBack, file);
						return;
					}
				}
				if (failed(conn, callBack)) {
					return;
				}
				boolean append = have > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				long start = append ? have : 0;
				long length = conn.getContentLengthLong();
				long total = length < 0 ? -1 : start + length;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
					copy(in, out, total, start, callBack);
				}
				String name = autoRename ? fileName(conn.getHeaderField("Content-Disposition")) : null;
				if (name != null && !name.equals(file.getName())) {
					File renamed = new File(dir, name);
					if (file.renameTo(renamed)) {
						file = renamed;
					}
				}
				succeed(callBack, file);
			} catch (IOException e) {
				fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
			}
		}).start();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** 状态码 300 及以上时回调 onFailure 并返回 true */
	private boolean failed(HttpURLConnection conn, RequestCallBack<?> callBack) throws IOException {
		int code = conn.getResponseCode();
		if (code < 300) {
			return false;
		}
		String msg = conn.getResponseMessage();
		fail(callBack, new HttpException(code, msg), msg);
		return true;
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		mainHandler.post(() -> callBack.onFailure(error, msg));
	}

	private void succeed(final RequestCallBack<File> callBack, final File file) {
		final long size = file.length();
		mainHandler.post(() -> {
			callBack.onLoading(size, size, false);
			callBack.onSuccess(new ResponseInfo<File>(file));
		});
	}

	/** 复制数据；给了 callBack 时按间隔在主线程上报下载进度 */
	private void copy(InputStream in, OutputStream out, final long total, long current,
			final RequestCallBack<?> callBack) throws IOException {
		byte[] buf = new byte[8192];
		long last = System.currentTimeMillis();
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			current += n;
			if (callBack != null && System.currentTimeMillis() - last >= LOADING_INTERVAL) {
				last = System.currentTimeMillis();
				final long now = current;
				mainHandler.post(() -> callBack.onLoading(total, now, false));
			}
		}
	}

	/** Content-Disposition 中的 filename，没有时为 null */
	private static String fileName(String disposition) {
		if (disposition == null) {
			return null;
		}
		Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
		return m.find() ? new File(m.group(1).trim()).getName() : null;
	}
}
