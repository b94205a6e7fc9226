package com.talmemex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talmemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyNewDialogTest {

	@Test
	public void showsTitleAndMessageAndOkFiresListener() {
		MyNewDialog dialog = new MyNewDialog(RuntimeEnvironment.getApplication(), "标题", "内容", "确定", null);
		final boolean[] confirmed = { false };
		dialog.setClicklistener(new MyNewDialog.ClickListenerInterface() {
			public void doConfirm() { confirmed[0] = true; }
			public void doCancel() { }
		});
		dialog.show();
		ShadowLooper.idleMainLooper();
		assertEquals("标题", ((TextView) dialog.findViewById(R.id.tv_my_dialogtitle)).getText().toString());
		assertEquals("内容", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.bn_cancel).getVisibility());
		((Button) dialog.findViewById(R.id.bn_ok)).performClick();
		assertTrue(confirmed[0]);
	}
}
