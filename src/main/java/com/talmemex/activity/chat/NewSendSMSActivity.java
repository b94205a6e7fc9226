/*
 * Shows one chat conversation and sends text messages in it. initView builds the chat user name
 * from the userId extra, fetches that conversation from EMChatManager and gives its message list
 * to MessageAdapter. The adapter keeps that list reference, so each redraw shows whatever the list
 * holds at that moment. sendText sends through the chat manager, then only redraws and scrolls to
 * the end. onResume redraws the same way. Each row picks the sent or received layout by comparing
 * the message's recipient with the chat user name.
 */
package com.talmemex.activity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;

import java.util.List;

/**
 * 聊天页面：显示与一个用户（号码 userId，聊天用户名为 号码-yihu）的会话，发送文字消息。
 * 由发起会话页面、联系人详情和会话列表打开，extras：userId、userNick、userAvatar、chatType（1为单聊）、
 * pageFlag、contact。
 */
public class NewSendSMSActivity extends MyBaseActivty implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_back, tv_title;
	private ListView lv_message;
	private EditText et_sendmessage;
	private Button btn_send;

	/** 对方的号码 */
	private String userId;
	/** 对方的昵称 */
	private String userNick;
	/** 对方的聊天用户名 */
	private String toChatUsername;
	private EMConversation conversation;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views are in place before the base class
		// runs its own setup; initView then finds them by id.
		setContentView(R.layout.new_send_sms_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_back = (TextView) findViewById(R.id.tv_back_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_message = (ListView) findViewById(R.id.list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);

		userId = getIntent().getStringExtra("userId");
		userNick = getIntent().getStringExtra("userNick");
		// The chat user name is the number plus ConversationAdapter.USER_SUFFIX. The conversation
		// lookup, the send and the sent/received check all use this name, not userId.
		toChatUsername = userId + ConversationAdapter.USER_SUFFIX;
		// 没有传昵称时（从会话列表打开），用好友的昵称或号码
		if (TextUtils.isEmpty(userNick)) {
			// getShowName is given the full chat user name, suffix included.
			userNick = ConversationAdapter.getShowName(toChatUsername);
		}

		iv_back.setImageResource(R.drawable.iv_left_back);
		tv_back.setText(R.string.goback);
		tv_title.setText(userNick);
		iv_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// getAllMessages is passed in as returned; the adapter stores only the reference and
		// builds no copy of its own.
		adapter = new MessageAdapter(conversation.getAllMessages());
		lv_message.setAdapter(adapter);
		// Jumps to the newest message, which is the last item of the list.
		lv_message.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is reloaded here; a redraw is enough because the adapter reads the
		// conversation's list directly.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
		case R.id.tv_back_content:
			finish();
			break;
		case R.id.btn_send:
			// The raw text is passed on; the trimming check is done in sendText.
			sendText(et_sendmessage.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文字消息，发出后显示在列表末尾并清空输入框；内容为空时不发送
	 */
	private void sendText(String content) {
		// Only the check trims; the body keeps the text exactly as typed. For example, "  " is not
		// sent, and " hi " is sent as " hi ".
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// The recipient is the chat user name; getItemViewType later counts a message whose getTo
		// equals this name as sent.
		message.setReceipt(toChatUsername);
		// The other side's nickname travels with the message as the toUserNick attribute.
		message.setAttribute("toUserNick", userNick);
		message.addBody(new TextMessageBody(content));
		EMChatManager.getInstance().sendMessage(message);

		// The list is redrawn and scrolled before the input is cleared. The new row appears only
		// once the message is in the conversation list the adapter reads.
		adapter.notifyDataSetChanged();
		lv_message.setSelection(adapter.getCount() - 1);
		et_sendmessage.setText("");
	}

	/**
	 * 消息列表：发出的消息（接收方为对方）用 row_sent_message，收到的用 row_received_message
	 */
	private class MessageAdapter extends BaseAdapter {
		private static final int TYPE_SENT = 0;
		private static final int TYPE_RECEIVED = 1;

		/** 会话的消息列表本身 */
		private List<EMMessage> messages;

		MessageAdapter(List<EMMessage> messages) {
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let ListView recycle sent and received rows separately. getView
			// relies on this, because it reuses convertView without checking which layout it
			// holds.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A recipient equal to the chat user name means the message was sent from here.
			// Anything else, including a null getTo, counts as received.
			return toChatUsername.equals(messages.get(position).getTo()) ? TYPE_SENT : TYPE_RECEIVED;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// The layout is chosen only when a row is inflated; a reused row already matches
				// because of the view-type split.
				convertView = View.inflate(NewSendSMSActivity.this,
						getItemViewType(position) == TYPE_SENT ? R.layout.row_sent_message
								: R.layout.row_received_message, null);
				holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMMessage message = messages.get(position);
			// Time and text formatting come from the static helpers in ConversationAdapter.
			holder.timestamp.setText(ConversationAdapter.formatMessageTime(message.getMsgTime()));
			holder.tv_chatcontent.setText(ConversationAdapter.getMessageText(message));
			return convertView;
		}
	}

	/**
	 * Caches a row's two TextViews so getView skips findViewById on reuse. Both row layouts must
	 * have the timestamp and tv_chatcontent ids.
	 */
	static class ViewHolder {
		TextView timestamp;
		TextView tv_chatcontent;
	}
}
