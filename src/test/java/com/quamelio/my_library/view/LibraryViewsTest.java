/*
 * Checks that CleanableEditText shows a right-hand drawable only once it holds text, and that a
 * touch released at its right edge empties the text.
 */
package com.quamelio.my_library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

	@Test
	public void clearIconEmptiesTheText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CleanableEditText edit = new CleanableEditText(activity, null);
		activity.setContentView(edit);
		// Focus is requested first, so the icon is checked while the field has focus.
		edit.requestFocus();
		assertNull(edit.getCompoundDrawables()[2]);
		edit.setText("138");
		assertNotNull(edit.getCompoundDrawables()[2]);
		// Gives the view a 300 px width, since the touch check depends on where its right edge is.
		edit.layout(0, 0, 300, 60);
		long now = SystemClock.uptimeMillis();
		// x = 295 in a 300 px wide view lands at the right edge, where the clear icon is drawn.
		edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 295, 30, 0));
		assertEquals("", edit.getText().toString());
	}
}
