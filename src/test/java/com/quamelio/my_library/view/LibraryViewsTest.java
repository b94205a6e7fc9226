package com.quamelio.my_library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

	@Test
	public void clearIconEmptiesTheText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CleanableEditText edit = new CleanableEditText(activity, null);
		activity.setContentView(edit);
		edit.requestFocus();
		assertNull(edit.getCompoundDrawables()[2]);
		edit.setText("138");
		assertNotNull(edit.getCompoundDrawables()[2]);
		edit.layout(0, 0, 300, 60);
		long now = SystemClock.uptimeMillis();
		edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 295, 30, 0));
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void clipCutsTheSquareFrame() {
		ClipImageLayout layout = new ClipImageLayout(RuntimeEnvironment.getApplication(), null);
		Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		layout.setBitmap(bitmap);
		layout.layout(0, 0, 400, 500);
		Bitmap clipped = layout.clip();
		int size = Math.round(400 - 40 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
		assertEquals(size, clipped.getWidth());
		assertEquals(size, clipped.getHeight());
	}
}
