/*
 * 服务器替身：代替应用自己的 HTTP 服务器（inter.app.example、api.example、api.vendor.example、
 * inter.callback-service.example、inter.provider.example 上 /inter/... 的各个接口）。
 * 只在 127.0.0.1 上监听；应用经 JVM 代理设置（http.proxyHost=127.0.0.1, http.proxyPort=端口）把请求发到这里，
 * 请求行带绝对 URL，只按路径分派，不看主机名。数据放在内存：种子来自 stubs/server/seed.txt，注册等调用会改动它。
 * 启动：java -cp target/classes server.AppServer [端口，0 为任取] [种子文件]，打印实际端口。
 *
 * 参数：POST 表单（application/x-www-form-urlencoded）或查询串，UTF-8；user_head.jsp 为 multipart/form-data。
 * 应答：纯文本 UTF-8，"code|text|…"，0 成功，1 为给用户看的错误文字；好友列表为 JSON 数组。
 * DES：DES/ECB/PKCS5Padding，密钥取字符串 UTF-8 字节的前 8 字节（不足补 0），密文为标准 Base64。
 * 鉴权（标 * 者）：loginName=手机号，loginPwd=DES(密码, 该用户登录时拿到的 loginToken)；不符则 1|登录信息有误，请重新登录。
 *
 * 路径（/inter 之后）                参数                                  → 应答
 * /basic/version.jsp                 lan                                   → 0|<secretKey>（登录签名的 DES 密钥）
 * /basic/login.jsp                   loginSign=DES("手机号,密码", secretKey), loginType, lan[, time]
 *                                    → 0|登录成功|<loginToken>|<国家码>|127.0.0.1|<手机号>-yihu|<头像URL，可空>；1|<原因>
 * /basic/user_rgist.jsp              phoneNumber, password（明文）, softType, lan → 0|注册成功；已注册 1|…
 * /basic/keyt/sms_key.jsp            phoneNum 或 phoneNumber               → 0|<smsCodeKey>|<sign>；未注册 1|…
 * /basic/forgot_pwd.jsp              phoneNuber=DES(手机号, smsCodeKey), sign, lan
 *                                    → 0|密码已重置，新密码为<6 位数字>，请牢记（sign 用后作废）；1|…
 * /basic/modify_pwd.jsp *            oldPwd, newPwd（明文）, softType, lan  → 0|密码修改成功；1|…（loginToken 不变）
 * /basic/user_ad_url.jsp *           softType                              → 0|<图片URL>,<铃声URL>（GET /inter/ad/ad.png、/inter/ad/ring.wav）
 * /basic/user_head.jsp *             multipart: loginName, loginPwd, file  → 0|<头像URL>（GET /inter/upload/head/<文件名>）
 * /basic/isfriend.jsp *              phoneNumber                           → 已注册 0|…；否则 1|…
 * /basic/addfriend.jsp *             phoneNumber, fname                    → 0|添加好友成功；1|…
 * /basic/user_balance.jsp *                                                → 0|<余额，元，两位小数>
 * /phonebook/newphonebook_show_user2.jsp *  callees=逗号分隔的号码, lan
 *                                    → [{"fname":<好友备注，否则昵称>,"callee":<原样>,"url":<头像URL或"">},…]，只含已注册的号码，
 *                                      之后是 callees 里没有的已加好友（addfriend.jsp 存下的，callee 为其手机号）
 * /call/callbacking.jsp *            caller, callee, softType, lan         → 0|回拨请求已提交，请注意接听来电；1|…
 * /suite/user_suites.jsp *                                                 → 0|<套餐名>,<剩余分钟>,<到期日>;…；无套餐 1|…
 * /pay/pay_card.jsp *                cardNo, cardPwd                       → 0|充值成功，到账<面值>元|<新余额>；1|…（未知、卡密错、已用）
 * /phonebook/phonebook_set_sync.jsp * contacts=<姓名>,<号码>;<姓名>,<号码>…（姓名不含 , ;） → 0|备份成功|<条数>（整份替换旧备份）
 * /phonebook/phonebook_count.jsp *                                         → 0|<条数>
 * /phonebook/phonebook_view.jsp *                                          → 0|<姓名>,<号码>;…；未备份 1|…
 * /help/help_android.html                                                  → HTML 帮助页
 * 其他路径：404，1|未知接口
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AppServer {

	/** 服务器上的一个用户 */
	static class User {
		String phone, password, nickname, avatarUrl = "", countryCode, token;
		BigDecimal balance;
		/** 好友：号码 → 备注名 */
		final Map<String, String> friends = new LinkedHashMap<String, String>();
		/** 备份的通讯录：每项 {姓名, 号码} */
		final List<String[]> contacts = new ArrayList<String[]>();
		/** 套餐：每项 {套餐名, 剩余分钟, 到期日} */
		final List<String[]> suites = new ArrayList<String[]>();
	}

	/** 充值卡 */
	static class Card {
		String password;
		BigDecimal value;
		boolean used;
	}

	private static final String DENIED = "1|登录信息有误，请重新登录";
	/** 要求 loginName + loginPwd 的路径 */
	private static final Set<String> SIGNED_IN = Set.of("/basic/modify_pwd.jsp", "/basic/user_ad_url.jsp",
			"/basic/user_head.jsp", "/basic/isfriend.jsp", "/basic/addfriend.jsp", "/basic/user_balance.jsp",
			"/phonebook/newphonebook_show_user2.jsp", "/call/callbacking.jsp", "/suite/user_suites.jsp",
			"/pay/pay_card.jsp", "/phonebook/phonebook_set_sync.jsp", "/phonebook/phonebook_count.jsp",
			"/phonebook/phonebook_view.jsp");
	private static final String AD_HOST = "http://inter.app.example/inter";
	private static final String HEAD_HOST = "http://api.example/inter";

	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Card> cards = new HashMap<String, Card>();
	/** version.jsp 发出的 DES 密钥，新的在前 */
	private final List<String> secretKeys = new ArrayList<String>();
	/** sms_key.jsp 发出的 sign → {smsCodeKey, 手机号} */
	private final Map<String, String[]> smsKeys = new HashMap<String, String[]>();
	/** 回拨请求：每项 {caller, callee} */
	private final List<String[]> callbacks = new ArrayList<String[]>();
	/** GET 可取的文件：路径 → 内容 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer http;

	public AppServer(Path seed) throws IOException {
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.trim().split("\\|");
			if ("user".equals(f[0])) {
				addUser(f[1], f[2], f[3], new BigDecimal(f[4]), f[5]);
			} else if ("card".equals(f[0])) {
				Card card = new Card();
				card.password = f[2];
				card.value = new BigDecimal(f[3]);
				card.used = f.length > 4 && "used".equals(f[4]);
				cards.put(f[1], card);
			} else if ("suite".equals(f[0])) {
				users.get(f[1]).suites.add(new String[] { f[2], f[3], f[4] });
			}
		}
		files.put("/inter/ad/ad.png", png(new Color(0x3F, 0x8E, 0xE8)));
		files.put("/inter/ad/ring.wav", ring());
	}

	/** 在 127.0.0.1 的 port 端口（0 为任取）上启动，返回实际端口 */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** 收到的回拨请求，每项 {caller, callee} */
	public synchronized List<String[]> callbacks() {
		return new ArrayList<String[]>(callbacks);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.txt");
		System.out.println(new AppServer(seed).start(port));
	}

	private User addUser(String phone, String password, String nickname, BigDecimal balance, String countryCode) {
		User u = new User();
		u.phone = phone;
		u.password = password;
		u.nickname = nickname;
		u.balance = balance;
		u.countryCode = countryCode;
		users.put(phone, u);
		return u;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			byte[] file = files.get(path);
			if (file != null) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "audio/wav", file);
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			Map<String, byte[]> parts = new HashMap<String, byte[]>();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), parts);
				for (Map.Entry<String, byte[]> e : parts.entrySet()) {
					p.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
				}
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			String name = path.startsWith("/inter/") ? path.substring(6) : path;
			if ("/help/help_android.html".equals(name)) {
				send(ex, 200, "text/html; charset=utf-8", help().getBytes(StandardCharsets.UTF_8));
				return;
			}
			String reply = reply(name, p, parts);
			int status = reply == null ? 404 : 200;
			send(ex, status, "text/plain; charset=utf-8",
					(reply == null ? "1|未知接口" : reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", "1|服务器内部错误".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 按路径算出应答；未知路径返回 null */
	private String reply(String name, Map<String, String> p, Map<String, byte[]> parts) {
		switch (name) {
		case "/basic/version.jsp":
			String key = randomText(8);
			secretKeys.add(0, key);
			return "0|" + key;
		case "/basic/login.jsp":
			return login(p.get("loginSign"));
		case "/basic/user_rgist.jsp": {
			String phone = p.get("phoneNumber"), pwd = p.get("password");
			if (empty(phone) || empty(pwd)) {
				return "1|手机号和密码不能为空";
			}
			if (users.containsKey(phone)) {
				return "1|该号码已注册";
			}
			addUser(phone, pwd, phone, BigDecimal.ZERO.setScale(2), "86");
			return "0|注册成功";
		}
		case "/basic/keyt/sms_key.jsp": {
			String phone = p.containsKey("phoneNum") ? p.get("phoneNum") : p.get("phoneNumber");
			if (!users.containsKey(phone)) {
				return "1|该号码尚未注册";
			}
			String smsKey = randomText(8), sign = randomText(16);
			smsKeys.put(sign, new String[] { smsKey, phone });
			return "0|" + smsKey + "|" + sign;
		}
		case "/basic/forgot_pwd.jsp": {
			String[] issued = smsKeys.remove(p.get("sign"));
			if (issued == null || !issued[1].equals(des(p.get("phoneNuber"), issued[0]))) {
				return "1|验证失败，请重新找回密码";
			}
			String pwd = String.format("%06d", random.nextInt(1000000));
			users.get(issued[1]).password = pwd;
			return "0|密码已重置，新密码为" + pwd + "，请牢记";
		}
		}
		if (!SIGNED_IN.contains(name)) {
			return null;
		}
		User u = users.get(p.get("loginName"));
		if (u == null || u.token == null || !u.password.equals(des(p.get("loginPwd"), u.token))) {
			return DENIED;
		}
		switch (name) {
		case "/basic/modify_pwd.jsp":
			if (!u.password.equals(p.get("oldPwd"))) {
				return "1|原密码错误";
			}
			if (empty(p.get("newPwd"))) {
				return "1|新密码不能为空";
			}
			u.password = p.get("newPwd");
			return "0|密码修改成功";
		case "/basic/user_ad_url.jsp":
			return "0|" + AD_HOST + "/ad/ad.png," + AD_HOST + "/ad/ring.wav";
		case "/basic/user_head.jsp": {
			byte[] image = parts.get("file");
			if (image == null || image.length == 0) {
				return "1|没有收到头像图片";
			}
			String file = "/inter/upload/head/" + u.phone + "_" + randomText(6) + ".png";
			files.put(file, image);
			u.avatarUrl = HEAD_HOST + file.substring(6);
			return "0|" + u.avatarUrl;
		}
		case "/basic/isfriend.jsp":
			return users.containsKey(p.get("phoneNumber")) ? "0|该用户已注册，请输入好友备注" : "1|该号码还不是注册用户";
		case "/basic/addfriend.jsp":
			if (!users.containsKey(p.get("phoneNumber"))) {
				return "1|该号码还不是注册用户";
			}
			if (empty(p.get("fname"))) {
				return "1|昵称不能为空";
			}
			u.friends.put(p.get("phoneNumber"), p.get("fname"));
			return "0|添加好友成功";
		case "/basic/user_balance.jsp":
			return "0|" + u.balance.setScale(2).toPlainString();
		case "/phonebook/newphonebook_show_user2.jsp": {
			StringBuilder json = new StringBuilder("[");
			Set<String> listed = new HashSet<String>();
			for (String callee : (p.containsKey("callees") ? p.get("callees") : "").split(",")) {
				String number = callee.replaceAll("[^0-9]", "");
				User f = users.get(number.length() == 13 && number.startsWith("86") ? number.substring(2) : number);
				if (f == null) {
					continue;
				}
				String fname = u.friends.containsKey(f.phone) ? u.friends.get(f.phone) : f.nickname;
				json.append(json.length() > 1 ? "," : "").append("{\"fname\":").append(quote(fname))
						.append(",\"callee\":").append(quote(callee.trim())).append(",\"url\":")
						.append(quote(f.avatarUrl)).append('}');
				listed.add(f.phone);
			}
			for (Map.Entry<String, String> friend : u.friends.entrySet()) {
				if (listed.add(friend.getKey())) {
					json.append(json.length() > 1 ? "," : "").append("{\"fname\":").append(quote(friend.getValue()))
							.append(",\"callee\":").append(quote(friend.getKey())).append(",\"url\":")
							.append(quote(users.get(friend.getKey()).avatarUrl)).append('}');
				}
			}
			return json.append(']').toString();
		}
		case "/call/callbacking.jsp":
			if (empty(p.get("caller")) || empty(p.get("callee"))) {
				return "1|主叫或被叫号码为空";
			}
			callbacks.add(new String[] { p.get("caller"), p.get("callee") });
			return "0|回拨请求已提交，请注意接听来电";
		case "/suite/user_suites.jsp":
			return u.suites.isEmpty() ? "1|您当前没有订购套餐" : "0|" + join(u.suites, ",", ";");
		case "/pay/pay_card.jsp": {
			Card card = cards.get(p.get("cardNo"));
			if (card == null || !card.password.equals(p.get("cardPwd"))) {
				return "1|卡号或密码错误";
			}
			if (card.used) {
				return "1|该充值卡已被使用";
			}
			card.used = true;
			u.balance = u.balance.add(card.value).setScale(2);
			return "0|充值成功，到账" + card.value.toPlainString() + "元|" + u.balance.toPlainString();
		}
		case "/phonebook/phonebook_set_sync.jsp":
			u.contacts.clear();
			for (String item : (p.containsKey("contacts") ? p.get("contacts") : "").split(";")) {
				int comma = item.lastIndexOf(',');
				if (comma >= 0 && comma < item.length() - 1) {
					u.contacts.add(new String[] { item.substring(0, comma), item.substring(comma + 1) });
				}
			}
			return "0|备份成功|" + u.contacts.size();
		case "/phonebook/phonebook_count.jsp":
			return "0|" + u.contacts.size();
		case "/phonebook/phonebook_view.jsp":
			return u.contacts.isEmpty() ? "1|您还没有备份通讯录" : "0|" + join(u.contacts, ",", ";");
		}
		return null;
	}

	/** 用发出过的密钥逐个解开 loginSign（"手机号,密码"），核对密码，发 loginToken */
	private String login(String sign) {
		for (String key : secretKeys) {
			String plain = des(sign, key);
			int comma = plain == null ? -1 : plain.indexOf(',');
			User u = comma < 0 ? null : users.get(plain.substring(0, comma));
			if (u == null) {
				continue;
			}
			if (!u.password.equals(plain.substring(comma + 1))) {
				return "1|密码错误";
			}
			if (u.token == null) {
				u.token = randomText(8);
			}
			return "0|登录成功|" + u.token + "|" + u.countryCode + "|127.0.0.1|" + u.phone + "-yihu|" + u.avatarUrl;
		}
		return "1|用户名或密码错误";
	}

	/** DES 解密（约定见文件头）；解不开返回 null */
	static String des(String base64, String key) {
		if (base64 == null || key == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private String randomText(int length) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String join(List<String[]> rows, String fieldSep, String rowSep) {
		StringBuilder sb = new StringBuilder();
		for (String[] row : rows) {
			sb.append(sb.length() > 0 ? rowSep : "").append(String.join(fieldSep, row));
		}
		return sb.toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** 拆 multipart/form-data：字段名 → 内容字节 */
	private static void multipart(byte[] body, String boundary, Map<String, byte[]> into) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			Matcher m = name.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
			if (m.find()) {
				into.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] sought, int from) {
		outer: for (int i = from; i <= data.length - sought.length; i++) {
			for (int j = 0; j < sought.length; j++) {
				if (data[i + j] != sought[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** 广告图：单色 PNG */
	private static byte[] png(Color color) throws IOException {
		BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 320, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** 回拨等待铃声：8 kHz 8 位单声道 WAV，1 秒里响 0.5 秒 440 Hz */
	private static byte[] ring() {
		int rate = 8000, n = rate;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		writeLe(out, 36 + n, 4);
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		writeLe(out, 16, 4);
		writeLe(out, 1, 2);
		writeLe(out, 1, 2);
		writeLe(out, rate, 4);
		writeLe(out, rate, 4);
		writeLe(out, 1, 2);
		writeLe(out, 8, 2);
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		writeLe(out, n, 4);
		for (int i = 0; i < n; i++) {
			out.write(i < n / 2 ? 128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / rate)) : 128);
		}
		return out.toByteArray();
	}

	private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >>> (8 * i) & 0xFF);
		}
	}

	private static String help() {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>帮助中心</title></head><body>\n"
				+ "<h3>帮助中心</h3>\n<ul>\n"
				+ "<li>注册：输入手机号和 6 到 16 位密码即可注册。</li>\n"
				+ "<li>拨打电话：在拨号盘输入号码后点拨号键，可在设置中选择直拨或回拨。</li>\n"
				+ "<li>回拨：提交后请留意来电，接听后系统会为您接通对方。</li>\n"
				+ "<li>充值：在“充值”中输入充值卡卡号和密码，余额即时到账。</li>\n"
				+ "<li>忘记密码：在登录页点“忘记密码”，新密码会显示在提示中。</li>\n"
				+ "</ul>\n</body></html>\n";
	}
}
