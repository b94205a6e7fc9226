package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** 服务器替身的主要流程，经 JVM 代理设置访问应用的固定主机名 */
public class AppServerTest {
	private AppServer server;
	private String oldHost, oldPort;

	@Before
	public void setUp() throws Exception {
		server = new AppServer(Paths.get("stubs/server/seed.txt"));
		int port = server.start(0);
		oldHost = System.getProperty("http.proxyHost");
		oldPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void tearDown() {
		server.stop();
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
	}

	@Test
	public void registerLoginAndSignedInCall() throws Exception {
		assertTrue(post("/basic/user_rgist.jsp", "phoneNumber", "13700000009", "password", "pass12").startsWith("0|"));
		assertTrue(post("/basic/user_rgist.jsp", "phoneNumber", "13700000009", "password", "x").startsWith("1|"));
		String key = post("/basic/version.jsp", "lan", "CN").split("\\|")[1];
		assertTrue(post("/basic/login.jsp", "loginSign", des("13700000009,wrong", key)).startsWith("1|"));
		String[] login = post("/basic/login.jsp", "loginSign", des("13700000009,pass12", key)).split("\\|");
		assertEquals("0", login[0]);
		assertEquals("127.0.0.1", login[4]);
		assertEquals("13700000009-yihu", login[5]);
		assertEquals("0|0.00", post("/basic/user_balance.jsp", "loginName", "13700000009", "loginPwd", des("pass12", login[2])));
		assertTrue(post("/basic/user_balance.jsp", "loginName", "13700000009", "loginPwd", des("pass12", "other")).startsWith("1|"));
	}

	@Test
	public void cardRaisesBalanceOnlyOnce() throws Exception {
		String pwd = des("abc123", login("13900000003", "abc123"));
		String[] paid = post("/pay/pay_card.jsp", "loginName", "13900000003", "loginPwd", pwd, "cardNo", "20240001", "cardPwd", "111111").split("\\|");
		assertEquals("0", paid[0]);
		assertEquals("58.80", paid[2]);
		assertTrue(post("/pay/pay_card.jsp", "loginName", "13900000003", "loginPwd", pwd, "cardNo", "20240001", "cardPwd", "111111").startsWith("1|"));
		assertEquals("0|58.80", post("/basic/user_balance.jsp", "loginName", "13900000003", "loginPwd", pwd));
	}

	@Test
	public void forgotPasswordGivesNewPasswordThatLogsIn() throws Exception {
		assertTrue(post("/basic/keyt/sms_key.jsp", "phoneNum", "13600000000").startsWith("1|"));
		String[] sms = post("/basic/keyt/sms_key.jsp", "phoneNum", "13800000002").split("\\|");
		String reset = post("/basic/forgot_pwd.jsp", "phoneNuber", des("13800000002", sms[1]), "sign", sms[2]);
		String pwd = reset.replaceAll(".*(\\d{6}).*", "$1");
		assertTrue(reset.startsWith("0|"));
		login("13800000002", pwd);
	}

	@Test
	public void uploadedAvatarIsServedAndListedForFriends() throws Exception {
		String pwd = des("123456", login("13800000001", "123456"));
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, 1, 2 };
		String b = "----b0";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.writeBytes(("--" + b + "\r\nContent-Disposition: form-data; name=\"loginName\"\r\n\r\n13800000001\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"loginPwd\"\r\n\r\n" + pwd + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.writeBytes(png);
		body.writeBytes(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		String url = send("http://api.example/inter/basic/user_head.jsp", "multipart/form-data; boundary=" + b, body.toByteArray()).split("\\|")[1];
		assertArrayEquals(png, read((HttpURLConnection) new URL(url).openConnection()));
		String friends = post("/phonebook/newphonebook_show_user2.jsp", "loginName", "13900000003",
				"loginPwd", des("abc123", login("13900000003", "abc123")), "callees", "13500000000,13800000001");
		assertEquals("[{\"fname\":\"张三\",\"callee\":\"13800000001\",\"url\":\"" + url + "\"}]", friends);
	}

	private String login(String phone, String pwd) throws Exception {
		String key = post("/basic/version.jsp").split("\\|")[1];
		String[] reply = post("/basic/login.jsp", "loginSign", des(phone + "," + pwd, key)).split("\\|");
		assertEquals("0", reply[0]);
		return reply[2];
	}

	private static String post(String path, String... kv) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		return send("http://inter.app.example/inter" + path, "application/x-www-form-urlencoded",
				form.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String send(String url, String type, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		return new String(read(c), StandardCharsets.UTF_8);
	}

	private static byte[] read(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static String des(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	private static void restore(String name, String value) {
		if (value == null) {
			System.clearProperty(name);
		} else {
			System.setProperty(name, value);
		}
	}
}
