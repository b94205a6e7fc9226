/*
 * Robolectric tests of the balance, recharge and contact backup pages. They run against the seeded
 * TestServer after a real login and poll with waitFor until background replies reach the views.
 * The seed shows a balance of 50.00 and two plans. The backup test also installs
 * FakeContactsProvider as the phone's contact store.
 */
package com.talmemex.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.R;
import com.talmemex.activity.more.recharge.RechargeWayActivity;
import com.talmemex.testutil.FakeContactsProvider;
import com.talmemex.testutil.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** 我的页打开的各屏：余额、充值、通讯录备份 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

	@Rule
	public TestServer server = new TestServer();

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Opens a balance page and returns it only when the balance text contains yuan and the plan
	 * list has its adapter, because both arrive in separate background replies.
	 */
	private static QueryBalanceActivity balance(String yuan) {
		QueryBalanceActivity page = Robolectric.buildActivity(QueryBalanceActivity.class).setup().get();
		TestServer.waitFor(() -> text(page, R.id.tv_querymeal_yue).contains(yuan)
				&& ((ListView) page.findViewById(R.id.lv_querymeal)).getAdapter() != null);
		return page;
	}

	@Test
	public void balanceAndPlansShowWhatServerHolds() {
		TestServer.login(TestServer.USER, TestServer.PASSWORD);
		QueryBalanceActivity page = balance("50.00");
		ListView plans = page.findViewById(R.id.lv_querymeal);
		assertEquals(2, plans.getAdapter().getCount());
		assertEquals("国内通话月包", ((Map<?, ?>) plans.getAdapter().getItem(0)).get("name"));
	}

	private static void pay(RechargeWayActivity page, String cardNo, String pwd, String reply) {
		((EditText) page.findViewById(R.id.et_cardno)).setText(cardNo);
		((EditText) page.findViewById(R.id.et_recharge_cardpass)).setText(pwd);
		// Clears earlier toasts so the wait below can only be satisfied by the toast this click
		// produces.
		ShadowToast.reset();
		page.findViewById(R.id.bn_recharge_callda).performClick();
		TestServer.waitFor(() -> reply.equals(TestServer.latestToast()));
	}

	@Test
	public void goodCardRaisesBalanceAndUsedCardIsRefused() {
		TestServer.login(TestServer.USER, TestServer.PASSWORD);
		RechargeWayActivity page = Robolectric.buildActivity(RechargeWayActivity.class).setup().get();
		// A 50 yuan card on the seeded 50.00 balance gives 100.00.
		pay(page, "20240001", "111111", "充值成功，到账50元");
		assertTrue(text(page, R.id.tv_current_account), text(page, R.id.tv_current_account).contains("100.00"));
		pay(page, "20240001", "111111", "该充值卡已被使用");
		// A fresh balance page still shows 100.00, so the refused second use added nothing on the
		// server.
		balance("100.00");
	}

	@Test
	public void contactsBackedUpShowCountAndRestoreIntoEmptyPhone() {
		FakeContactsProvider phone = FakeContactsProvider.install();
		phone.addContact("赵六", "13700000001");
		// The second number is stored with a space and a dash, as a phone might hold it.
		phone.addContact("钱七", "137 0000-0002");
		TestServer.login(TestServer.USER, TestServer.PASSWORD);
		Activity page = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
		TestServer.waitFor(() -> text(page, R.id.local_contact).equals(page.getString(R.string.bdlxr, 2)));
		page.findViewById(R.id.contact_beifeng).performClick();
		TestServer.waitFor(() -> text(page, R.id.net_contact).equals(page.getString(R.string.ydlxr, "2")));
		page.findViewById(R.id.contact_look).performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(2, ((ListView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.lv_remotecontact_contact)).getAdapter().getCount());

		// A null selection deletes every raw contact, and the provider deletes their data rows
		// with them, which leaves the phone empty for the restore.
		phone.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		Activity empty = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
		TestServer.waitFor(() -> text(empty, R.id.net_contact).equals(page.getString(R.string.ydlxr, "2")));
		empty.findViewById(R.id.contact_download).performClick();
		TestServer.waitFor(() -> text(empty, R.id.tongbu_tv12).equals(page.getString(R.string.download_contact_tip, 2)));
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { "display_name", "data1" }, null,
				null, "data1")) {
			assertEquals(2, c.getCount());
			c.moveToLast();
			assertEquals("钱七", c.getString(0));
			// The number added as "137 0000-0002" comes back with only its digits after the backup
			// and restore round trip.
			assertEquals("13700000002", c.getString(1));
		}
	}
}
