/*
 * Checks the main page's call log tab, the per-number detail page, and number search. The fake
 * call log and contacts providers hold fixed entries. openLogTab seeds four calls, three today at
 * 12, 11 and 10 o'clock and one yesterday. It then opens the main activity, switches to the call
 * tab, and waits until the adapter has rows. The tests inspect rows built straight from the
 * adapter and follow the intents that taps record.
 */
package com.talmemex.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.contact.QueryContacts;
import com.talmemex.R;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.activity.SearchActivity;
import com.talmemex.activity.call.CallLogDetailActivity;
import com.talmemex.activity.call.CallbackDisplayActivity;
import com.talmemex.testutil.FakeCallLogProvider;
import com.talmemex.testutil.FakeContactsProvider;
import com.talmemex.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private NewMainAcitivity main;

	/** 今天（days=0）或几天前的hour点 */
	private static long at(int days, int hour) {
		// Only the day and hour are changed, so the minutes and seconds of the current time
		// remain; at(1, 12) gives yesterday at 12 o'clock.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return c.getTimeInMillis();
	}

	/** 手机里有这些通话，打开主界面的通话记录页，返回其通话列表 */
	private ListView openLogTab() {
		FakeCallLogProvider calls = FakeCallLogProvider.install();
		// Three calls share one number, two of them today, which drives the merging checked below.
		calls.addCall("13800000002", CallLog.Calls.OUTGOING_TYPE, at(0, 12), 65);
		calls.addCall("13800000002", CallLog.Calls.INCOMING_TYPE, at(0, 11), 30);
		calls.addCall("10086", CallLog.Calls.MISSED_TYPE, at(0, 10), 0);
		calls.addCall("13800000002", CallLog.Calls.INCOMING_TYPE, at(1, 12), 10);
		main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.lv_main_call);
		main.findViewById(R.id.rbtn_call).performClick();
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void logTabMergesCallsByDayAndHandsATappedRowToTheKeypad() {
		ListView list = openLogTab();

		// Worked merge: the two same-number calls today merge into one row marked (2), the missed
		// call stays its own row, and yesterday's call forms a third row.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("13800000002(2)", text(first, R.id.tv_log_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_call_type).getVisibility());
		View missed = list.getAdapter().getView(1, null, list);
		// The missed call's name is shown in red and its call-type icon is hidden.
		assertEquals(app.getColor(R.color.missedcall_red), ((TextView) missed.findViewById(R.id.tv_log_name)).getCurrentTextColor());
		assertEquals(View.INVISIBLE, missed.findViewById(R.id.iv_call_type).getVisibility());
		// Row 2 is yesterday's call, so its time shows the yesterday string.
		assertEquals(app.getString(R.string.yesterday), text(list.getAdapter().getView(2, null, list), R.id.tv_phone_time));

		// Tapping a row puts its number into the keypad input; idling the main looper runs the
		// posted update.
		list.performItemClick(missed, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("10086", ((TextView) main.findViewById(R.id.edt_enter_num)).getText().toString());

		main.findViewById(R.id.iv_menu_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailListsEachCallCallsAgainAndInsertsAnUnknownNumber() {
		ListView list = openLogTab();
		// The merged row's edit button opens the detail page, which lists today's two calls for
		// that number, outgoing first, and not yesterday's call.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ibtn_edit).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		CallLogDetailActivity page = Robolectric.buildActivity(CallLogDetailActivity.class, detail).setup().get();

		ListView calls = (ListView) page.findViewById(R.id.lv_log_detail);
		assertEquals(2, calls.getAdapter().getCount());
		assertEquals(app.getString(R.string.callout), text(calls.getAdapter().getView(0, null, calls), R.id.tv_log_type));
		assertEquals(app.getString(R.string.callin), text(calls.getAdapter().getView(1, null, calls), R.id.tv_log_type));
		ListView numbers = (ListView) page.findViewById(R.id.lv_log_detail_phone);
		assertEquals(1, numbers.getAdapter().getCount());
		// With "huibo" set, the number's call button must start the callback page with the number
		// extra.
		MyFrameworkParams.getInstance().setCallSetting("huibo");
		numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.ibtn_contactdetail_call).performClick();
		Intent again = shadowOf(page).getNextStartedActivity();
		assertEquals(CallbackDisplayActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("13800000002", again.getStringExtra("number"));

		// The number is not a saved contact, so the edit button starts an insert-contact intent
		// with the phone prefilled.
		page.findViewById(R.id.tv_edit_btn).performClick();
		Intent insert = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("13800000002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void searchFindsAContactByPartOfItsNumber() throws Exception {
		FakeContactsProvider contacts = FakeContactsProvider.install();
		contacts.addContact("张三", "13800138000");
		contacts.addContact("李四", "13900139000");
		// Clearing the cached contacts first lets waitFor tell when the new load from the fake
		// provider has finished.
		MyFrameworkParams.getInstance().setContactBeans(null);
		new QueryContacts(null).loadContact(app);
		TestServer.waitFor(() -> MyFrameworkParams.getInstance().getContactBeans() != null);
		SearchActivity page = Robolectric.buildActivity(SearchActivity.class).setup().get();

		((TextView) page.findViewById(R.id.edt_search)).setText("8001");
		ListView found = (ListView) page.findViewById(R.id.lv_search);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("张三", text(found.getAdapter().getView(0, null, found), R.id.tv_name));
	}
}
