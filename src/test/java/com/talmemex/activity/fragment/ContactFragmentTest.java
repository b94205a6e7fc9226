/*
 * Drives the contacts tab of NewMainAcitivity under Robolectric, using a fake phone book and the
 * TestServer rule. setUp seeds three contacts and loads them into MyFrameworkParams. Each test may
 * then change the phone book and reload, call login() so friends are downloaded and flagged, build
 * the main activity, and read the list back through rows() and friend(). Every wait polls
 * MyFrameworkParams or the adapter, so a size check after a reload confirms that the new phone
 * book is in place before the next step uses it.
 */
package com.talmemex.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.DesUtil;
import com.quamelio.my_library.util.contact.ContactIndexEntity;
import com.quamelio.my_library.util.contact.QueryContacts;
import com.talmemex.R;
import com.talmemex.activity.MyBaseApplication;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.activity.chat.NewSendSMSActivity;
import com.talmemex.activity.contact.NewContactDetailActivity;
import com.talmemex.testutil.FakeContactsProvider;
import com.talmemex.testutil.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系人标签（NewMainAcitivity 里的 ContactFragment）：列表、索引、搜索、好友、详情、增删联系人、加好友。
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

	@Rule
	public TestServer server = new TestServer();

	/**
	 * Fake phone book, installed fresh in setUp for every test; tests add, insert or delete rows
	 * through it and then reload contacts.
	 */
	private FakeContactsProvider contacts;

	@Before
	public void setUp() {
		// Three contacts give the index rows A, L and W, and the second number is stored with
		// spaces inside it.
		contacts = FakeContactsProvider.install();
		contacts.addContact("李四", "13800000002");
		contacts.addContact("王五", "139 0000 0003");
		contacts.addContact("Alice", "13500000000");
		// 像应用启动时那样读手机通讯录
		new QueryContacts(null).loadContact(RuntimeEnvironment.getApplication());
		// The load result is not read directly; the test polls until MyFrameworkParams holds the
		// contact beans.
		TestServer.waitFor(() -> MyFrameworkParams.getInstance().getContactBeans() != null);
	}

	/** 登录（登录后下载好友），等好友标记完 */
	private static void login() {
		TestServer.login(TestServer.USER, TestServer.PASSWORD);
		// Waiting for the friends list to be set means rows read afterwards already carry their
		// registered flags.
		TestServer.waitFor(() -> MyFrameworkParams.getInstance().getContactFriendsBeans() != null);
	}

	private static ListView list(Activity main) {
		return (ListView) main.findViewById(R.id.lv_contact_contacts);
	}

	/** 列表的行：索引行为字母，联系人行为名字 */
	private static String rows(ListView list) {
		// Index rows render as their letter and contact rows as their display name, so the whole
		// adapter becomes one string such as [A, Alice, L, 李四]; any other row type would fail the
		// cast.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			rows.add(row instanceof ContactIndexEntity ? ((ContactIndexEntity) row).getIndexName()
					: ((ContactPersonEntity) row).getDisplayName());
		}
		return rows.toString();
	}

	/** 第 position 行是否标为好友（点开详情时即带此标记，详情据此显示“是否好友”） */
	private static boolean friend(ListView list, int position) {
		// Reads isRegist on the row at position; on an index row the cast throws, so callers pass
		// contact positions, e.g. 5 for 王五 in [A, Alice, L, 李四, W, 王五].
		return ((ContactPersonEntity) list.getAdapter().getItem(position)).isRegist();
	}

	/** 按索引条（A–Z、#）上的第 index 个字母 */
	private static void touchLetter(Activity main, int index) {
		View bar = main.findViewById(R.id.qsb_contact);
		// The bar is split into 27 equal slots (A–Z and #), and y is the centre of slot index:
		// index 22 gives 22.5/27 of the height, which lands on W. x is a fixed 5 pixels inside the
		// bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * (index + 0.5f) / 27, 0));
		// The up event ends the touch gesture started above.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 0, 0));
		TestServer.waitFor(() -> true);
	}

	/** 手机上有系统的新建联系人页 */
	private static void installContactEditor() {
		// Makes the package manager resolve the raw-contact insert intent to a contacts editor;
		// the tests that press the add button in all-contacts mode call this first.
		Intent insert = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.dir/raw_contact");
		ResolveInfo editor = new ResolveInfo();
		editor.activityInfo = new ActivityInfo();
		editor.activityInfo.packageName = "com.android.contacts";
		editor.activityInfo.name = "ContactEditor";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(insert, editor);
	}

	/** 经应用的 HTTP 工具直接请求服务器的 basic/ 接口 */
	private static String post(String path, String key, String value) throws Exception {
		// Sends a single key/value form field to the basic/ endpoint named by path and returns the
		// reply body; callers split it on |.
		return com.quamelio.my_library.util.net.HttpUtils.getDataFromHttpPost("http://api.example/inter/basic/" + path,
				Map.of(key, value));
	}

	@Test
	public void listsPhoneContactsWithIndexSearchAndReloadsAfterAdd() {
		installContactEditor();
		// Ten more contacts, Yan10..Yan19, bring the phone book to 13 numbers; the size check
		// confirms the reload finished before login.
		for (int i = 10; i < 20; i++) {
			contacts.addContact("Yan" + i, "137000000" + i);
		}
		new QueryContacts(null).loadContact(RuntimeEnvironment.getApplication());
		TestServer.waitFor(() -> MyFrameworkParams.getInstance().getContactBeans().size() == 13);
		login();
		ActivityController<NewMainAcitivity> controller = Robolectric.buildActivity(NewMainAcitivity.class).setup();
		NewMainAcitivity main = controller.get();
		ListView list = list(main);
		// Each letter group is preceded by its index row, with Latin and Chinese names sorted
		// together.
		assertTrue(rows(list).startsWith("[A, Alice, L, 李四, W, 王五, Y, Yan10, Yan11"));

		// 按索引条上的 W（A–Z、# 中第 23 个），列表跳到 W（Robolectric 里列表不在触摸模式，跳过不可选的索引行，停在王五）
		touchLetter(main, 22);
		// Position 4 is the W index row; the list skips it and stops on 王五 at position 5.
		assertEquals(5, list.getFirstVisiblePosition());

		EditText search = (EditText) main.findViewById(R.id.et_contact_search);
		search.setText("ww");
		// ww matches only 王五, which is shown with its own index row.
		assertEquals("[W, 王五]", rows(list));
		search.setText("an1");
		// an1 matches Yan10..Yan19: ten contacts plus the Y index row make 11.
		assertEquals(11, list.getCount());
		// 搜索中切到好友再切回，清空搜索后列出全部联系人
		main.findViewById(R.id.rbtn_friend).performClick();
		main.findViewById(R.id.rbtn_all_contact).performClick();
		search.setText("");
		// 13 contacts plus the index rows A, L, W and Y make 17, so the empty search restores the
		// full list after the tab switch.
		assertEquals(17, list.getCount());

		// 新建联系人：打开系统的新建页，回来后列表重读通讯录（两个号码的人一行），好友仍是好友
		main.findViewById(R.id.btn_add).performClick();
		// The add button fires ACTION_INSERT, which resolves because of installContactEditor.
		assertEquals(Intent.ACTION_INSERT, shadowOf(main).getNextStartedActivity().getAction());
		// Bob has two numbers but is expected to appear as a single row.
		contacts.addContact("Bob", "13700000000", "010-1234");
		// Pausing and resuming is the step that makes the list reread the phone book.
		controller.pause().resume();
		TestServer.waitFor(() -> rows(list).contains("Bob"));
		assertTrue(rows(list).startsWith("[A, Alice, B, Bob, L, 李四, W, 王五, Y, Yan10"));
		// With Bob inserted, position 5 is now 李四, and it must still carry its friend flag after
		// the reload.
		TestServer.waitFor(() -> friend(list, 5));
	}

	@Test
	public void friendsModeShowsRegisteredContacts() {
		login();
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		main.findViewById(R.id.rbtn_friend).performClick();
		ListView list = list(main);
		// Only 李四 and 王五 are registered users, so Alice is left out in friends mode.
		assertEquals("[L, 李四, W, 王五]", rows(list));
		// The friend map key is the number without the spaces of the phone book entry, followed by
		// -yihu.
		assertTrue(MyBaseApplication.getInstance().getContactList().containsKey("13900000003-yihu"));

		// 好友中搜索后，索引条按好友的结果跳
		((EditText) main.findViewById(R.id.et_contact_search)).setText("13");
		// Both friends' numbers start with 13, so the filtered list equals the unfiltered one.
		assertEquals("[L, 李四, W, 王五]", rows(list));
		touchLetter(main, 22);
		// W is at position 2 in this shorter list, so touching it selects 王五 at position 3.
		assertEquals(3, list.getSelectedItemPosition());
	}

	@Test
	public void friendsDownloadedAfterTheTabShowsAndAfterAnAddReachTheFriendsList() {
		installContactEditor();
		// Removing 王五 leaves 李四 and Alice, which is two numbers.
		contacts.delete(ContactsContract.RawContacts.CONTENT_URI, "display_name = ?", new String[] { "王五" });
		new QueryContacts(null).loadContact(RuntimeEnvironment.getApplication());
		TestServer.waitFor(() -> MyFrameworkParams.getInstance().getContactBeans().size() == 2);
		// 重建（如转屏）后，再暂离、回来
		ActivityController<NewMainAcitivity> controller = Robolectric.buildActivity(NewMainAcitivity.class).setup()
				.recreate().pause().resume();
		NewMainAcitivity main = controller.get();
		ListView list = list(main);
		main.findViewById(R.id.rbtn_friend).performClick();
		// Nobody is logged in yet, so friends mode is empty.
		assertEquals("[]", rows(list));

		// 联系人页已打开时登录后下载的好友到了，好友列表随之更新
		login();
		// The list that is already on screen updates without the activity being rebuilt.
		TestServer.waitFor(() -> rows(list).equals("[L, 李四]"));

		// 新建的联系人王五是服务器用户：重读后切到好友，列表里有他（旧的搜索监听不再把列表改回旧的）
		main.findViewById(R.id.rbtn_all_contact).performClick();
		// Adding 王五 back and resuming reloads contacts; position 5 is 王五 again and must return
		// flagged as a friend.
		main.findViewById(R.id.btn_add).performClick();
		contacts.addContact("王五", "139 0000 0003");
		controller.pause().resume();
		TestServer.waitFor(() -> rows(list).contains("王五") && friend(list, 5));
		main.findViewById(R.id.rbtn_friend).performClick();
		// Friends mode must be built from the reloaded, flagged contacts.
		assertEquals("[L, 李四, W, 王五]", rows(list));
	}

	@Test
	public void detailShowsFriendAvatarFromServerAndOpensKeypadAndChat() throws Exception {
		// 李四在服务器上传头像（version.jsp、login.jsp 拿到口令，再像 ClipActivity 那样发 user_head.jsp）
		String key = post("version.jsp", "lan", "CN").split("\\|")[1];
		// Field 2 of the login reply is the token that encrypts the password for the upload.
		String token = post("login.jsp", "loginSign", DesUtil.encrypt("13800000002,654321", key)).split("\\|")[2];
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The image is 8x8, so the avatar shown later can be recognised by its width.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginName", "13800000002");
		params.addBodyParameter("loginPwd", DesUtil.encrypt("654321", token));
		params.addBodyParameter("file", png);
		// A one-element array lets the anonymous callback store the reply; either outcome fills
		// it, which ends the wait below.
		String[] reply = new String[1];
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.example/inter/basic/user_head.jsp", params,
				new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> info) {
						reply[0] = info.result;
					}

					public void onFailure(HttpException e, String msg) {
						reply[0] = msg;
					}
				});
		TestServer.waitFor(() -> reply[0] != null);
		// A reply starting with 0| counts as success; any other reply is shown as the assertion
		// message.
		assertTrue(reply[0], reply[0].startsWith("0|"));

		login();
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		// Position 3 is 李四 in [A, Alice, L, 李四, ...].
		list(main).performItemClick(null, 3, 3);
		NewContactDetailActivity page = Robolectric.buildActivity(NewContactDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("李四", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("13800000002", ((TextView) page.findViewById(R.id.tv_number)).getText().toString());
		// The is-friend field shows the yes string because the clicked row carried the registered
		// flag.
		assertEquals(page.getString(R.string.yes), ((TextView) page.findViewById(R.id.tv_is_friend)).getText().toString());
		ImageView avatar = (ImageView) page.findViewById(R.id.iv_user_avatar);
		// Waits for the downloaded avatar: a width of 8 matches the uploaded image.
		TestServer.waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8);

		// 打电话：回到主界面的拨号键盘，号码已填好；发消息：打开聊天
		page.findViewById(R.id.btn_send_call).performClick();
		// The call button's intent reopens NewMainAcitivity; building it from that intent shows
		// the number placed on the keypad.
		NewMainAcitivity keypad = Robolectric.buildActivity(NewMainAcitivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("13800000002", ((EditText) keypad.findViewById(R.id.edt_enter_num)).getText().toString());
		page.findViewById(R.id.btn_send_sms).performClick();
		NewSendSMSActivity chat = Robolectric.buildActivity(NewSendSMSActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		// The chat title is the contact's name.
		assertEquals("李四", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void deletedContactIsGoneFromPhone() {
		login();
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		ListView list = list(main);
		// Position 1 is Alice; the long click opens a confirmation dialog, and its ok button
		// deletes the contact.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.bn_ok).performClick();
		assertFalse(rows(list).contains("Alice"));
		Cursor left = main.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, "display_name = ?",
				new String[] { "Alice" }, null);
		// No raw contact named Alice is left, and two raw contacts remain.
		assertEquals(0, left.getCount());
		assertEquals(2, main.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null).getCount());
		// 重读通讯录后好友仍是好友
		TestServer.waitFor(() -> rows(list).equals("[L, 李四, W, 王五]") && friend(list, 1));
	}

	@Test
	public void deletedContactWithTwoRegisteredNumbersIsGoneFromFriends() {
		// 李四的第二个号码 13800000001 也是服务器用户：好友里有两个李四
		ContentValues number = new ContentValues();
		// Attaches a second phone row to raw contact 1, the 李四 entry added first in setUp.
		number.put("raw_contact_id", 1);
		number.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		number.put("data1", "13800000001");
		contacts.insert(ContactsContract.Data.CONTENT_URI, number);
		new QueryContacts(null).loadContact(RuntimeEnvironment.getApplication());
		// There is one bean per number: 李四 twice, plus 王五 and Alice, makes 4.
		TestServer.waitFor(() -> MyFrameworkParams.getInstance().getContactBeans().size() == 4);
		login();
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		ListView list = list(main);
		// Position 3 is 李四; deleting the contact must drop both of its friend entries.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.bn_ok).performClick();
		main.findViewById(R.id.rbtn_friend).performClick();
		// Only 王五 remains among friends.
		assertEquals("[W, 王五]", rows(list));
	}

	@Test
	public void addFriendAcceptsUserAndRefusesOthers() {
		// 13800000002 是服务器上的用户，但不在手机通讯录里
		contacts.delete(ContactsContract.RawContacts.CONTENT_URI, "display_name = ?", new String[] { "李四" });
		new QueryContacts(null).loadContact(RuntimeEnvironment.getApplication());
		TestServer.waitFor(() -> MyFrameworkParams.getInstance().getContactBeans().size() == 2);
		login();
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		main.findViewById(R.id.rbtn_friend).performClick();
		// In friends mode the add button opens AddFriendActivity rather than the system editor.
		main.findViewById(R.id.btn_add).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(AddFriendActivity.class.getName(), request.getComponent().getClassName());
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, request).setup().get();
		EditText field = (EditText) add.findViewById(R.id.edt_dialog_message);

		field.setText("13600000000");
		add.findViewById(R.id.bn_ok).performClick();
		// An unregistered number shows the custom toast and keeps the field in phone input.
		TestServer.waitFor(() -> ShadowToast.showedCustomToast("该号码还不是注册用户", R.id.tv_toast_msg));
		assertEquals(InputType.TYPE_CLASS_PHONE, field.getInputType());

		field.setText("13800000002");
		add.findViewById(R.id.bn_ok).performClick();
		// A registered number switches the same field to text input so it can take a display name.
		TestServer.waitFor(() -> field.getInputType() == InputType.TYPE_CLASS_TEXT);
		field.setText("老李");
		add.findViewById(R.id.bn_ok).performClick();
		TestServer.waitFor(add::isFinishing);
		// Result code 10 carries the new friend back, and main then receives it as the result of
		// the original request.
		assertEquals(10, shadowOf(add).getResultCode());
		Intent result = shadowOf(add).getResultIntent();

		// 结果回到联系人页，好友里列出新加的老李
		shadowOf(main).receiveResult(request, 10, result);
		ListView list = list(main);
		TestServer.waitFor(() -> rows(list).contains("老李"));
		// The friend is listed under the typed name 老李, in the L group.
		assertEquals("[L, 老李, W, 王五]", rows(list));
		// The key takes the same number-plus--yihu form as in friendsModeShowsRegisteredContacts.
		assertTrue(MyBaseApplication.getInstance().getContactList().containsKey("13800000002-yihu"));
	}
}
