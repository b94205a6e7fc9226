/*
 * Covers the chat screens that run on the EaseMob chat manager: starting a chat from a contact's
 * detail page, sending text, the main page's conversation list, the contact picker reached from
 * the drop-down menu, and pinned conversations. Each test starts with no conversations and no
 * pinned users. It also has fake call log and contacts providers holding two contacts, a loaded
 * contact cache, and a logged-in user whose friend list has arrived. Activities are opened by hand
 * from the intents the previous page recorded. The conversation ids used with the chat manager are
 * the phone number followed by "-yihu".
 */
package com.talmemex.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quamelio.my_library.bean.ContactMutliNumBean;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.contact.QueryContacts;
import com.talmemex.R;
import com.talmemex.activity.MyBaseApplication;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.activity.contact.NewContactDetailActivity;
import com.talmemex.db.TopUser;
import com.talmemex.testutil.FakeCallLogProvider;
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
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 会话列表、发起会话、聊天页面：好友李四、王五来自登录后的好友下载 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Rule
	public TestServer server = new TestServer();

	@Before
	public void setUp() {
		// Conversations and pinned users live in singletons, so they are cleared to keep earlier
		// tests' messages out of the lists.
		EMChatManager.getInstance().getAllConversations().clear();
		MyBaseApplication.getInstance().getTopUserList().clear();
		FakeCallLogProvider.install();
		FakeContactsProvider contacts = FakeContactsProvider.install();
		contacts.addContact("李四", "13800000002");
		contacts.addContact("王五", "13900000003");
		// Loads the fake contacts into the app's contact cache; idling the main looper runs any
		// work the load posted before login starts.
		new QueryContacts(null).loadContact(RuntimeEnvironment.getApplication());
		ShadowLooper.idleMainLooper();
		TestServer.login(TestServer.USER, TestServer.PASSWORD);
		// Login alone does not fill the friend list; it arrives in a later response, so the test
		// waits for it.
		TestServer.waitFor(() -> MyFrameworkParams.getInstance().getContactFriendsBeans() != null);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		// The caller's expected type must match the class named in the intent, or a
		// ClassCastException occurs where the result is assigned.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent chatWith(String phone) {
		// userId is the bare phone number; the chat stores the conversation under that number with
		// "-yihu" added, as the later lookups show.
		return new Intent(RuntimeEnvironment.getApplication(), NewSendSMSActivity.class).putExtra("userId", phone);
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a fresh view at that position, so rows can be checked without the
		// list being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity page, int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	private static void send(Activity chat, String text) {
		((TextView) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/**
	 * Formats a conversation's last message time as HH:mm, the form both the chat row and the
	 * conversation list are expected to show.
	 */
	private static String lastTime(String user) {
		long t = EMChatManager.getInstance().getConversation(user).getLastMessage().getMsgTime();
		return new SimpleDateFormat("HH:mm").format(new Date(t));
	}

	@Test
	public void messageSentFromContactChatShowsInChatAndInListOnReturn() throws Exception {
		ActivityController<NewMainAcitivity> main = Robolectric.buildActivity(NewMainAcitivity.class).setup();
		ContactMutliNumBean bean = new ContactMutliNumBean();
		bean.setPhoneNumber("13800000002");
		bean.setDisplayName("李四");
		bean.setRegist(true);
		// The extras mark the contact as a registered friend opened from the contact list, so the
		// detail page offers the send-message button.
		Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), NewContactDetailActivity.class)
				.putExtra("contact", bean).putExtra("activity", "ContactFragment").putExtra("friend", true));
		detail.findViewById(R.id.btn_send_sms).performClick();
		// Main is stopped while the chat is in front and restarted afterwards, so the conversation
		// list must refresh on return to show the new message.
		main.pause().stop();
		Activity chat = start(shadowOf(detail).getNextStartedActivity());
		send(chat, "你好");
		ListView messages = (ListView) chat.findViewById(R.id.list);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("你好", text(row(messages, 0), R.id.tv_chatcontent));
		assertEquals(lastTime("13800000002-yihu"), text(row(messages, 0), R.id.timestamp));
		// The input field must be emptied after a send.
		assertEquals("", text(chat, R.id.et_sendmessage));

		chat.finish();
		main.restart().resume();
		ListView conversations = (ListView) main.get().findViewById(R.id.lv_main_sms);
		assertEquals(1, conversations.getAdapter().getCount());
		View r = row(conversations, 0);
		assertEquals("李四", text(r, R.id.tv_name));
		assertEquals("你好", text(r, R.id.tv_content));
		assertEquals(lastTime("13800000002-yihu"), text(r, R.id.tv_time));
	}

	@Test
	public void tappedConversationOpensItsChat() throws Exception {
		send(start(chatWith("13900000003")), "明天见");
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		ListView conversations = (ListView) main.findViewById(R.id.lv_main_sms);
		// Clicking the only conversation starts its chat; the title must show the contact's name
		// looked up from the number.
		conversations.performItemClick(row(conversations, 0), 0, 0);
		Activity chat = start(shadowOf(main).getNextStartedActivity());
		assertEquals("王五", text(chat, R.id.tv_title));
		ListView messages = (ListView) chat.findViewById(R.id.list);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("明天见", text(row(messages, 0), R.id.tv_chatcontent));
	}

	@Test
	public void groupChatMenuListsFriendsAndChosenContactOpensChat() throws Exception {
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		main.findViewById(R.id.iv_down_menu).performClick();
		// The drop-down menu is a popup window, reached through the latest one Robolectric
		// recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_group_chat_menu).performClick();
		Activity pick = start(shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) pick.findViewById(R.id.lv_contacts);
		// 索引行 L、李四、索引行 W、王五
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("李四", text(row(list, 1), R.id.tv_displayname));
		((TextView) pick.findViewById(R.id.et_contact_search)).setText("wang");
		assertEquals(2, list.getAdapter().getCount());
		// Choosing a contact copies its name into the search field; the right button then finishes
		// the picker and starts the chat.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("王五", text(pick, R.id.et_contact_search));
		pick.findViewById(R.id.tv_right_btn).performClick();
		assertTrue(pick.isFinishing());
		Activity chat = start(shadowOf(pick).getNextStartedActivity());
		assertEquals("王五", text(chat, R.id.tv_title));
		send(chat, "在吗");
		EMMessage sent = EMChatManager.getInstance().getConversation("13900000003-yihu").getLastMessage();
		assertEquals("在吗", ((TextMessageBody) sent.getBody()).getMessage());
	}

	@Test
	public void numberTypedOverAChosenContactIsTheOneMessaged() throws Exception {
		Activity pick = start(new Intent(RuntimeEnvironment.getApplication(), InitiateChatActivity.class));
		ListView list = (ListView) pick.findViewById(R.id.lv_contacts);
		// Position 3 is the second contact under its own index row, following the four-row layout
		// of index, contact, index, contact.
		list.performItemClick(row(list, 3), 3, 3);
		// 选了王五后改成李四的号码（仍列出李四）
		((TextView) pick.findViewById(R.id.et_contact_search)).setText("13800000002");
		assertEquals(2, list.getAdapter().getCount());
		// The typed number wins over the chosen contact: the started chat gets that number as
		// userId.
		pick.findViewById(R.id.tv_right_btn).performClick();
		assertEquals("13800000002", shadowOf(pick).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void messageToSecondContactMakesSecondConversationPinnedFirst() throws Exception {
		ActivityController<NewMainAcitivity> main = Robolectric.buildActivity(NewMainAcitivity.class).setup();
		send(start(chatWith("13800000002")), "一");
		send(start(chatWith("13900000003")), "二");
		// 显式的消息时间：给李四的“一”早一分钟
		EMMessage first = EMChatManager.getInstance().getConversation("13800000002-yihu").getLastMessage();
		// Setting the time makes the order certain: the first message moves 60 s earlier, so the
		// newer conversation is listed first.
		first.setMsgTime(first.getMsgTime() - 60000);
		// pause then resume makes the main page rebuild the conversation list.
		main.pause().resume();
		ListView conversations = (ListView) main.get().findViewById(R.id.lv_main_sms);
		assertEquals(2, conversations.getAdapter().getCount());
		assertEquals("王五", text(row(conversations, 0), R.id.tv_name));
		assertEquals("李四", text(row(conversations, 1), R.id.tv_name));

		TopUser top = new TopUser();
		top.setUserName("13800000002-yihu");
		// Adding the older conversation to the pinned users map moves it to the top despite its
		// older message; row 1 then holds the other conversation.
		MyBaseApplication.getInstance().getTopUserList().put(top.getUserName(), top);
		main.pause().resume();
		assertEquals("李四", text(row(conversations, 0), R.id.tv_name));
		assertEquals("二", text(row(conversations, 1), R.id.tv_content));
	}
}
