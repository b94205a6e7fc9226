package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 替身：外部工具库（com.lidroid.xutils）的请求参数，只有本应用调用的 addBodyParameter。
 * 有文件参数时请求体为 multipart/form-data，否则为表单编码；文字一律 UTF-8。
 */
public class RequestParams {
	/** 按加入顺序的参数：名字和值（String 或 File） */
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	/** 请求体的 Content-Type */
	public String getContentType() {
		return values.stream().anyMatch(v -> v instanceof File)
				? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** 请求体（读入所有文件） */
	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean multipart = getContentType().startsWith("multipart/");
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			Object value = values.get(i);
			if (!multipart) {
				String pair = (i > 0 ? "&" : "") + URLEncoder.encode(name, "UTF-8") + "="
						+ URLEncoder.encode(value == null ? "" : (String) value, "UTF-8");
				out.write(pair.getBytes(StandardCharsets.UTF_8));
			} else if (value instanceof File) {
				File file = (File) value;
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(Files.readAllBytes(file.toPath()));
				write(out, "\r\n");
			} else {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (value == null ? "" : value) + "\r\n");
			}
		}
		if (multipart) {
			write(out, "--" + boundary + "--\r\n");
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
	}
}
