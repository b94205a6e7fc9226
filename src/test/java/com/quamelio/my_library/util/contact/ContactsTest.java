/*
 * Robolectric tests for loading contacts (QueryContacts), inserting and updating one
 * (ContactUtils), and marking registered contacts as friends (ContactFriendsUtil), all run against
 * FakeContactsProvider. Results arrive through callbacks or the shared MyFrameworkParams
 * singleton, which setUp resets. The await helper polls because the work finishes off the test's
 * own call.
 */
package com.quamelio.my_library.util.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.quamelio.my_library.bean.ContactMutliNumBean;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.talmemex.testutil.FakeContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private Application app;
	private FakeContactsProvider provider;
	private final MyFrameworkParams params = MyFrameworkParams.getInstance();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A fresh fake provider is installed for each test, so every test starts with an empty
		// address book.
		provider = FakeContactsProvider.install();
		// Cleared so that polling getContactBeans cannot return a list left over from an earlier
		// test.
		params.setContactBeans(null);
		params.setContactFriendsBeans(null);
	}

	/**
	 * Runs up to 500 rounds. Each round runs the main looper's pending tasks, calls result, and
	 * sleeps 10 ms, about 5 s in all. A null return means "not ready yet", so a callable cannot
	 * report a real null result; after the last round an AssertionError is thrown.
	 */
	static <T> T await(Callable<T> result) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			T value = result.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no result");
	}

	private List<ContactPersonEntity> load() throws Exception {
		// A list is used as a holder the anonymous callback can add to; only the first delivered
		// result is used.
		final List<List<ContactPersonEntity>> loaded = new ArrayList<List<ContactPersonEntity>>();
		new QueryContacts(new QueryContactCallback() {
			public void queryCompleted(List<ContactPersonEntity> contacts) {
				loaded.add(contacts);
			}
		}).loadContact(app);
		// An empty list is not null, so an empty address book still ends the wait.
		return await(() -> loaded.isEmpty() ? null : loaded.get(0));
	}

	private static ContactPersonEntity find(List<ContactPersonEntity> list, String name, String number) {
		for (ContactPersonEntity c : list) {
			if (name.equals(c.getDisplayName()) && number.equals(c.getPhoneNumber())) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void loadsPhoneContacts() throws Exception {
		// 通讯录为空时也回调（空列表）
		assertEquals(0, load().size());
		provider.addContact("张三", "138 0013-8000", "010-1234");
		provider.addContact("Alice", "555");
		provider.addContact("李四", "139");
		// With a null callback, the result is read from MyFrameworkParams instead, so loading must
		// still store its list there.
		new QueryContacts(null).loadContact(app);
		List<ContactPersonEntity> contacts = await(() -> params.getContactBeans());

		// Three contacts give four entries, because 张三 has two numbers and each number becomes its
		// own entry.
		assertEquals(4, contacts.size());
		// The stored number has spaces and hyphens removed: "138 0013-8000" becomes "13800138000".
		ContactPersonEntity zhang = find(contacts, "张三", "13800138000");
		// "Z" is the pinyin initial of the name.
		assertEquals("Z", zhang.getTypeName());
		assertEquals("本地号码", zhang.getLocation());
		assertEquals("1", zhang.getContactId());
		assertEquals("0r1", zhang.get_id());
	}

	@Test
	public void insertsAndUpdatesAContact() throws Exception {
		provider.addContact("Alice", "555");
		final List<Object> results = new ArrayList<Object>();
		// ArrayList.add returns true, so each callback returns true and records its state in call
		// order: index 0 is the insert result and index 1 the update result.
		ContactUtils utils = new ContactUtils(new ContactUtilsCallback() {
			public boolean deleteContactCompleted(int state) {
				return results.add(state);
			}

			public boolean updateContactCompleted(boolean state) {
				return results.add(state);
			}

			public boolean addContactCompleted(boolean state) {
				return results.add(state);
			}
		});
		ContactMutliNumBean bean = new ContactMutliNumBean();
		bean.setDisplayName("王五");
		bean.setPhoneNumber("123");
		utils.insertPhoneContact(app, bean);
		assertEquals(true, results.get(0));
		assertNotNull(find(load(), "王五", "123"));
		// 存为本机联系人（不属于任何账户）
		Cursor raw = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { "account_name", "account_type" }, "_id = ?", new String[] { bean.get_id() }, null);
		// The query uses the bean's id as a RawContacts _id, so insertPhoneContact must have
		// stored the new raw contact's id in the bean.
		assertTrue(raw.moveToFirst());
		// Both account columns are null.
		assertTrue(raw.isNull(0) && raw.isNull(1));

		bean.setDisplayName("王六");
		bean.setPhoneNumber("456");
		utils.updatePhoneContact(app, bean);
		assertEquals(true, results.get(1));
		// 只改电话行，名字行不变成电话
		List<ContactPersonEntity> updated = load();
		assertNotNull(find(updated, "王六", "456"));
		// Two rows, Alice and the edited contact, show that the update changed the existing
		// contact and added no new one.
		assertEquals(2, updated.size());
	}

	@Test
	public void marksRegisteredContactsAsFriends() throws Exception {
		ContactPersonEntity zhang = new ContactPersonEntity();
		zhang.setDisplayName("张三");
		zhang.setPhoneNumber("13800138000");
		ContactPersonEntity li = new ContactPersonEntity();
		li.setDisplayName("李四");
		li.setPhoneNumber("139");
		// A mutable copy is stored. The later assertions on zhang and li show the same objects are
		// marked in place.
		params.setContactBeans(new ArrayList<ContactPersonEntity>(Arrays.asList(zhang, li)));
		final List<List<ContactPersonEntity>> done = new ArrayList<List<ContactPersonEntity>>();
		new ContactFriendsUtil(app, new ContactFriendsUtil.ContactFriendsListener() {
			public void onQueryCompleted(List<ContactPersonEntity> beans) {
				done.add(beans);
			}

			public void onDeleteCompleted() {
			}
		}).analysisResult("13800138000,777");
		List<ContactPersonEntity> friends = await(() -> done.isEmpty() ? null : done.get(0));

		// Both contacts are returned, with the registered one first.
		assertEquals(2, friends.size());
		assertEquals("张三", friends.get(0).getDisplayName());
		assertTrue(friends.get(0).isRegist());
		assertFalse(friends.get(1).isRegist());
		// The flag is set on the objects held in MyFrameworkParams, not on copies.
		assertTrue(zhang.isRegist());
		assertFalse(li.isRegist());
		// The friends list is also stored in the shared params.
		assertEquals(friends, params.getContactFriendsBeans());
	}
}
