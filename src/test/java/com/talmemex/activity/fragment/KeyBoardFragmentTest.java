/*
 * Checks the dial pad tab of NewMainAcitivity. Typed digits are matched against loaded contacts by
 * number and by letters on the keys, and against a call-log entry; the match is shown above the
 * pad along with a count. The test also covers the delete key, long-press zero and the * and #
 * keys. The static helpers type and text are reused by CallSettingActivityTest to dial from the
 * same pad.
 */
package com.talmemex.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.my_library.bean.QuickQueryContactBean;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.contact.QueryContacts;
import com.talmemex.R;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.testutil.FakeCallLogProvider;
import com.talmemex.testutil.FakeContactsProvider;
import com.talmemex.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardFragmentTest {

	/**
	 * Indexed by digit, so KEYS[c - '0'] maps '0'..'9' to their buttons; any character other than
	 * a digit, * or # falls outside the array.
	 */
	private static final int[] KEYS = { R.id.ibtn_num_zero, R.id.ibtn_num_one, R.id.ibtn_num_two, R.id.ibtn_num_three,
			R.id.ibtn_num_four, R.id.ibtn_num_five, R.id.ibtn_num_six, R.id.ibtn_num_seven, R.id.ibtn_num_eight,
			R.id.ibtn_num_nine };

	/** 在拨号盘上按键（'*'、'#'、数字） */
	public static void type(Activity page, String keys) {
		for (char c : keys.toCharArray()) {
			// * and # have their own buttons, and every other character is taken as a digit.
			page.findViewById(c == '*' ? R.id.ibtn_num_xin : c == '#' ? R.id.ibtn_num_jin : KEYS[c - '0']).performClick();
		}
	}

	public static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void typingANumberShowsTheMatchingContact() {
		FakeContactsProvider contacts = FakeContactsProvider.install();
		contacts.addContact("张三", "13912345678");
		contacts.addContact("李四", "13912300000");
		FakeCallLogProvider.install().addCall("02088886666", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 30);
		NewMainAcitivity page = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		// Clearing the beans first makes the wait below detect this fresh load rather than beans
		// left over from an earlier one.
		MyFrameworkParams.getInstance().setContactBeans(null);
		new QueryContacts(null).loadContact(page);
		TestServer.waitFor(() -> MyFrameworkParams.getInstance().getContactBeans() != null);
		page.findViewById(R.id.rb_keyboard).performClick();

		// 查找还没有结果时点名字行：号码不变
		type(page, "1");
		assertTrue(page.findViewById(R.id.tv_name_or_location).isShown());
		page.findViewById(R.id.tv_name_or_location).performClick();
		// With no match yet, clicking the name row leaves the typed 1 unchanged.
		assertEquals("1", text(page, R.id.edt_enter_num));
		// 两人都匹配：显示第一个，"更多"弹出的列表中有两个，选中李四
		type(page, "3912");
		// After 13912, both numbers start with that prefix, so the count reads 2.
		TestServer.waitFor(() -> text(page, R.id.tv_log_num).equals("2"));
		page.findViewById(R.id.ll_more).performClick();
		ListView list = (ListView) shadowOf(page.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_calllog_result);
		assertEquals(2, list.getAdapter().getCount());
		// The test does not fix the popup order, so it clicks whichever row is 李四.
		shadowOf(list).performItemClick(((QuickQueryContactBean) list.getAdapter().getItem(0)).getDisplayName()
				.equals("李四") ? 0 : 1);
		assertEquals("13912300000", text(page, R.id.edt_enter_num));
		// 光标在末尾：删除键去掉最后一位
		page.findViewById(R.id.iv_delete_num).performClick();
		// With the cursor at the end, delete removes the last digit: 13912300000 becomes
		// 1391230000.
		assertEquals("1391230000", text(page, R.id.edt_enter_num));

		// 清空后输入"1391234"：只剩张三；再找通话记录中的号码；再按拼音"94264"（zhang san）找到张三
		page.findViewById(R.id.iv_delete_num).performLongClick();
		type(page, "1391234");
		// 1391234 is a prefix of 13912345678 only.
		TestServer.waitFor(() -> text(page, R.id.tv_name_or_location).equals("张三") && text(page, R.id.tv_log_num).equals("1"));
		// 点显示的匹配：填入号码，再按的数字接在末尾
		page.findViewById(R.id.tv_name_or_location).performClick();
		type(page, "9");
		// The click fills in 13912345678, and the 9 typed after it is appended.
		assertEquals("139123456789", text(page, R.id.edt_enter_num));
		page.findViewById(R.id.iv_delete_num).performLongClick();
		type(page, "0208888");
		// A call-log number with no contact is shown as the number itself.
		TestServer.waitFor(() -> text(page, R.id.tv_name_or_location).equals("02088886666"));
		page.findViewById(R.id.iv_delete_num).performLongClick();
		type(page, "94264");
		// 94264 spells z-h-a-n-g on the letter keys, which matches 张三 by pinyin.
		TestServer.waitFor(() -> text(page, R.id.tv_name_or_location).equals("张三"));

		// 长按0为"00"，*、#，删除光标前一位，长按删除清空
		page.findViewById(R.id.iv_delete_num).performLongClick();
		page.findViewById(R.id.ibtn_num_zero).performLongClick();
		type(page, "*#1");
		// Long-pressing 0 gives 00, followed by *, # and 1.
		assertEquals("00*#1", text(page, R.id.edt_enter_num));
		page.findViewById(R.id.iv_delete_num).performClick();
		assertEquals("00*#", text(page, R.id.edt_enter_num));
		assertTrue(page.findViewById(R.id.iv_delete_num).isShown());
		page.findViewById(R.id.iv_delete_num).performLongClick();
		assertEquals("", text(page, R.id.edt_enter_num));
		// 空号码：删除键连同它上面的字一起隐藏
		assertFalse(((View) page.findViewById(R.id.iv_delete_num).getParent()).isShown());
	}
}
