/*
 * Starts a local com.sun HttpServer on a free port serving one callback endpoint, then drives
 * HttpRequestClient and BackCallService against it. Callbacks push strings into a blocking queue
 * that the test reads with timeouts. The short polls after each group check that no request
 * reported a second time.
 */
package com.quamelio.my_library.util.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.quamelio.my_library.service.impl.BackCallService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {

	private HttpServer server;
	private String base;
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

	/** 回拨接口：带callee时回"0|<callee>|<method>"，否则回"1|号码错误" */
	@Before
	public void startServer() throws Exception {
		// Port 0 makes the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/inter/call/callbacking.jsp", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// Splits the form body on '&' and URL-decodes the callee value; if callee appears
				// more than once, the last one wins.
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String callee = null;
				for (String pair : body.split("&")) {
					if (pair.startsWith("callee=")) {
						callee = URLDecoder.decode(pair.substring(7), "UTF-8");
					}
				}
				// Replies 200 with "0|callee|method" when callee is present, and "1|号码错误"
				// otherwise.
				byte[] reply = (callee == null ? "1|号码错误" : "0|" + callee + "|" + exchange.getRequestMethod())
						.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		// The real bound port is read back, since the test asked for port 0.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private HttpRequestTask callback(String callee) {
		Map<String, String> params = new HashMap<String, String>();
		// loginName is always sent; callee is added only when given.
		params.put("loginName", "13800138000");
		if (callee != null) {
			params.put("callee", callee);
		}
		return new HttpRequestTask(base + "/inter/call/callbacking.jsp", params);
	}

	private static void noNetwork() {
		// Setting the active network to null makes the code see no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	private String next() throws InterruptedException {
		// Waits up to 20 s. On timeout it returns null, which then fails the equality check.
		return results.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void requestClientReportsReplyOrErrorCode() throws Exception {
		HttpRequestClient client = new HttpRequestClient(new HttpRequestClient.HttpRequestCallback() {
			public void onRequestSuccess(String result) {
				results.add(result);
			}

			public void onRequestFailed(int errorCode) {
				results.add("failed " + errorCode);
			}
		});
		// The echo "+86 139&1" proves the client form-encodes values. Sent raw, the '&' would
		// split the pair, and the '+' would decode to a space, giving " 86 139".
		client.doRequest(RuntimeEnvironment.getApplication(), callback("+86 139&1"));
		assertEquals("0|+86 139&1|POST", next());
		// With no parameters there is no callee. The HTTP 200 reply still goes to
		// onRequestSuccess, with the server's error text as the body.
		client.doRequest(RuntimeEnvironment.getApplication(), new HttpRequestTask(base + "/inter/call/callbacking.jsp", null));
		assertEquals("1|号码错误", next());
		// No context matches this path, so the server replies 404, which the client reports as
		// code 16.
		client.doRequest(RuntimeEnvironment.getApplication(), new HttpRequestTask(base + "/missing", null));
		assertEquals("failed 16", next());
		// No second callback follows a failure.
		assertEquals(null, results.poll(200, TimeUnit.MILLISECONDS));

		noNetwork();
		// With no network, the client reports code 21.
		client.doRequest(RuntimeEnvironment.getApplication(), callback("13900000000"));
		assertEquals("failed 21", next());
		assertEquals(null, results.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void backCallReportsSuccessFailureAndUnreachableServer() throws Exception {
		BackCallService.BackCallStateListener listener = new BackCallService.BackCallStateListener() {
			public void onCallSuccess(String message) {
				results.add("ok " + message);
			}

			public void onCallFailed(String message) {
				results.add("failed " + message);
			}
		};
		BackCallService service = new BackCallService();
		// BackCallService reads the reply: a leading "0" gives success with the second field, here
		// the callee "13900000000".
		service.makeBackCall(RuntimeEnvironment.getApplication(), callback("13900000000"), listener);
		assertEquals("ok 13900000000", next());
		// A reply of "1|号码错误" gives a failure carrying the text after the bar.
		service.makeBackCall(RuntimeEnvironment.getApplication(), callback(null), listener);
		assertEquals("failed 号码错误", next());

		// Binding a port and closing it right away gives a local port with no listener, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		service.makeBackCall(RuntimeEnvironment.getApplication(),
				new HttpRequestTask("http://127.0.0.1:" + closed.getLocalPort() + "/inter/call/callbacking.jsp",
						new HashMap<String, String>()), listener);
		// A refused connection is reported as "未知错误".
		assertEquals("failed 未知错误", next());
		assertEquals(null, results.poll(200, TimeUnit.MILLISECONDS));

		noNetwork();
		// With no network, the service reports "无网络连接".
		service.makeBackCall(RuntimeEnvironment.getApplication(), callback("13900000000"), listener);
		assertEquals("failed 无网络连接", next());
		assertEquals(null, results.poll(500, TimeUnit.MILLISECONDS));
	}
}
