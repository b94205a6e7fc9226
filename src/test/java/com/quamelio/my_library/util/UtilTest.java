package com.quamelio.my_library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.quamelio.my_library.basic.BasicActivity;
import com.quamelio.my_library.basic.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	public static class CallbackDisplayActivity extends BasicActivity {
	}

	public static class OtherActivity extends BasicActivity {
	}

	@Test
	public void findsAndFinishesActivitiesByName() {
		MyApplication.myActivities.clear();
		BasicActivity callback = Robolectric.buildActivity(CallbackDisplayActivity.class).setup().get();
		BasicActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
		BasicActivity third = Robolectric.buildActivity(OtherActivity.class).setup().get();

		assertSame(callback, ActivityUtil.getActivityByName("CallbackDisplayActivity"));
		assertNull(ActivityUtil.getActivityByName("LoginActivity"));
		ActivityUtil.finishActivitiesByName(Arrays.asList("CallbackDisplayActivity", ""));
		assertTrue(callback.isFinishing());
		assertTrue(!other.isFinishing());
		ActivityUtil.finishAllActivity();
		assertTrue(other.isFinishing() && third.isFinishing());
	}

	@Test
	public void fileUtilWritesAStreamOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil fileUtil = new FileUtil(RuntimeEnvironment.getApplication());
		File file = fileUtil.writeToSDCard("ad", "a.txt", new ByteArrayInputStream("广告".getBytes(StandardCharsets.UTF_8)));
		assertEquals("广告", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertTrue(fileUtil.isFileExist("ad/a.txt"));
		fileUtil.writeToSDCard("ad", "a.txt", new ByteArrayInputStream(new byte[] { 1 }));
		assertEquals("广告", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void preferencesCommitNowOrOnCommit() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(app);
		prefs.putString("username", "13800138000");
		prefs.putString("pd_key", "secret");
		assertNull(prefs.getString("username"));
		assertSame(prefs, SharedPreferenceUtil.getInstance(app));
		prefs.commit();
		assertEquals("13800138000", prefs.getString("username"));
		assertEquals("secret", app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getString("pd_key", null));

		prefs.putBoolean("hasAcceptCall", true, true);
		prefs.putInt("skin_type", 3, true);
		prefs.putLong("loginTime", 42L, true);
		assertTrue(prefs.getBoolean("hasAcceptCall"));
		assertEquals(3, prefs.getInt("skin_type", 0));
		assertEquals("huibo", prefs.getString("CallSetting", "huibo"));
	}

	@Test
	public void desEncryptionDecryptsWithTheSameKey() throws Exception {
		for (String key : new String[] { "k3y", "12345678abc" }) {
			String sign = DesUtil.encrypt("13800138000,密码", key);
			byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
			assertEquals("13800138000,密码",
					new String(cipher.doFinal(Base64.getDecoder().decode(sign)), StandardCharsets.UTF_8));
		}
		assertEquals(DesUtil.encrypt("a", "12345678"), DesUtil.encrypt("a", "12345678xyz"));
	}
}
