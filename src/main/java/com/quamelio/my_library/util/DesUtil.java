/*
 * Encrypts a string with DES for the server and returns Base64 text. The key is fitted to exactly
 * 8 bytes, the text is encoded as UTF-8, and the cipher is created anew for each call.
 */
package com.quamelio.my_library.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @ClassName: DesUtil
 * @Description: DES加密（登录签名、密码等，密钥由服务器给出）。
 *               约定：DES/ECB/PKCS5Padding；密钥取key的UTF-8字节的前8个字节，不足8个时后面补0；
 *               明文按UTF-8编码；结果为密文的标准Base64（不换行）。服务器用同样的约定解密
 */
public class DesUtil {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String encrypt(String data, String key) throws Exception {
		// Arrays.copyOf cuts a longer key to its first 8 bytes or pads a shorter one with zero
		// bytes. For example, a 5-byte key gets three zero bytes added.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
		byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the output on one line so it can be sent as a single form value.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
