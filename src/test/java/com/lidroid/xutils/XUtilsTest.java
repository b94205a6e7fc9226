package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sun.net.httpserver.HttpServer;
import com.talmemex.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class XUtilsTest {
	private HttpServer server;
	private String base;
	private final List<String> requests = new ArrayList<String>();
	private static final byte[] VIDEO = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/up", ex -> {
			requests.add(ex.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "0|/head/1.png".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.createContext("/video", ex -> { // 支持 Range: bytes=N-
			String range = ex.getRequestHeaders().getFirst("Range");
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			ex.sendResponseHeaders(range == null ? 200 : 206, VIDEO.length - from);
			ex.getResponseBody().write(VIDEO, from, VIDEO.length - from);
			ex.close();
		});
		server.createContext("/gone", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** 像 ClipActivity.uploadPhoto 那样上传；结果记在 out[0]，是否在主线程记在 out[1] */
	private Object[] send(RequestParams params, String path) throws Exception {
		final Object[] out = new Object[2];
		new HttpUtils().send(HttpRequest.HttpMethod.POST, base + path, params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> info) {
				out[0] = info.result;
				out[1] = Looper.myLooper() == Looper.getMainLooper();
			}

			public void onFailure(HttpException error, String msg) {
				out[0] = error.getExceptionCode();
				out[1] = Looper.myLooper() == Looper.getMainLooper();
			}
		});
		await(out);
		return out;
	}

	private static void await(Object[] out) throws InterruptedException {
		for (int i = 0; i < 500 && out[1] == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void sendPostsMultipartOrFormAndAnswersOnMainThread() throws Exception {
		File png = File.createTempFile("head", ".png");
		Files.write(png.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginName", "13800000000");
		params.addBodyParameter("file", png);
		Object[] out = send(params, "/up");
		assertEquals("0|/head/1.png", out[0]);
		assertEquals(true, out[1]);
		String multipart = requests.get(0);
		assertTrue(multipart.startsWith("multipart/form-data; boundary="));
		assertTrue(multipart.contains("name=\"loginName\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n13800000000\r\n"));
		assertTrue(multipart.contains("name=\"file\"; filename=\"" + png.getName() + "\""));
		assertTrue(multipart.contains("\r\n\r\nPNGDATA\r\n"));

		params = new RequestParams();
		params.addBodyParameter("loginName", "张 三");
		params.addBodyParameter("loginPwd", "a&b");
		send(params, "/up");
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8\nloginName=%E5%BC%A0+%E4%B8%89&loginPwd=a%26b",
				requests.get(1));
	}

	@Test
	public void sendReportsHttpStatusAsFailureCode() throws Exception {
		Object[] out = send(new RequestParams(), "/gone");
		assertEquals(404, out[0]);
		assertEquals(true, out[1]);
	}

	private File download(String target) throws Exception {
		final Object[] out = new Object[2];
		new HttpUtils().download(base + "/video", target, true, true, new RequestCallBack<File>() {
			public void onSuccess(ResponseInfo<File> info) {
				out[1] = info.result;
			}

			public void onFailure(HttpException error, String msg) {
				out[1] = error;
			}
		});
		await(out);
		return (File) out[1];
	}

	@Test
	public void downloadSavesIntoNewFolderAndResumesPartialFile() throws Exception {
		// 像 LoginController 那样存到 files/ad/ 下（目录原先没有）
		String target = RuntimeEnvironment.getApplication().getFilesDir() + "/ad/v.mp4";
		File file = download(target);
		assertEquals(target, file.getPath());
		assertEquals("0123456789abcdef", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		Files.write(file.toPath(), "0123".getBytes(StandardCharsets.UTF_8));
		download(target);
		assertEquals("0123456789abcdef", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public static class Screen extends Activity {
		@ViewInject(R.id.iv_call_bg)
		private ImageView bg;
		@ViewInject(R.id.tv_name)
		TextView name;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			ImageView image = new ImageView(this);
			image.setId(R.id.iv_call_bg);
			TextView text = new TextView(this);
			text.setId(R.id.tv_name);
			root.addView(image);
			root.addView(text);
			setContentView(root);
			ViewUtils.inject(this);
		}
	}

	@Test
	public void injectSetsAnnotatedFieldsFromLayout() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		assertSame(screen.findViewById(R.id.iv_call_bg), screen.bg);
		assertSame(screen.findViewById(R.id.tv_name), screen.name);
	}
}
