/*
 * Robolectric tests for ActivityUtil, which finds and finishes activities kept in the static
 * MyApplication.myActivities list, and for FileUtil.writeToSDCard. The file test covers the
 * mounted case, the case with no external storage, and a stream that fails partway through.
 */
package com.quamelio.my_library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	public static class CallbackDisplayActivity extends BasicActivity {
	}

	public static class OtherActivity extends BasicActivity {
	}

	@Test
	public void findsAndFinishesActivitiesByName() {
		// The registry is static and shared across tests, so it is cleared first; building the
		// three activities is expected to add them to it.
		MyApplication.myActivities.clear();
		BasicActivity callback = Robolectric.buildActivity(CallbackDisplayActivity.class).setup().get();
		BasicActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
		BasicActivity third = Robolectric.buildActivity(OtherActivity.class).setup().get();

		// The lookup here uses the simple class name, while finishActivitiesByName below is given
		// the fully qualified name.
		assertSame(callback, ActivityUtil.getActivityByName("CallbackDisplayActivity"));
		assertNull(ActivityUtil.getActivityByName("LoginActivity"));
		// The extra entry in the list must not finish any other activity, as the next two
		// assertions check.
		ActivityUtil.finishActivitiesByName(Arrays.asList(CallbackDisplayActivity.class.getName(), ""));
		assertTrue(callback.isFinishing());
		assertTrue(!other.isFinishing());
		// Both remaining activities are finished, including two instances of the same class.
		ActivityUtil.finishAllActivity();
		assertTrue(other.isFinishing() && third.isFinishing());
	}

	@Test
	public void fileUtilWritesAStreamOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil fileUtil = new FileUtil(RuntimeEnvironment.getApplication());
		// Writes under the "ad" folder and returns the written file, which is read back as UTF-8.
		File file = fileUtil.writeToSDCard("ad", "a.txt", new ByteArrayInputStream("广告".getBytes(StandardCharsets.UTF_8)));
		assertEquals("广告", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertTrue(fileUtil.isFileExist("ad/a.txt"));
		// A second write to an existing name leaves the first content in place.
		fileUtil.writeToSDCard("ad", "a.txt", new ByteArrayInputStream(new byte[] { 1 }));
		assertEquals("广告", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// 无SD卡时写入内部的ad目录；读流中途出错时不留下半个文件
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Rebuilt after the state change, so the new instance sees unmounted storage.
		fileUtil = new FileUtil(RuntimeEnvironment.getApplication());
		// Yields three 'x' bytes, then throws IOException on the fourth read.
		InputStream broken = new InputStream() {
			private int left = 3;

			public int read() throws IOException {
				if (left-- > 0) {
					return 'x';
				}
				throw new IOException("connection reset");
			}
		};
		// A failed copy returns null and leaves no file behind.
		assertNull(fileUtil.writeToSDCard("ad", "b.txt", broken));
		assertTrue(!fileUtil.isFileExist("ad/b.txt"));
		// This write can only succeed if no partial b.txt was kept, since existing files are not
		// overwritten.
		file = fileUtil.writeToSDCard("ad", "b.txt", new ByteArrayInputStream("广告".getBytes(StandardCharsets.UTF_8)));
		assertEquals("广告", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
