/*
 * List adapter over two lists owned by the caller, pinned conversations first and the rest after,
 * addressed by one combined position. getView resolves a position through getItem, then fills in
 * the name, avatar, last message and time through the static helpers, which read the application's
 * contact map for nicknames and avatars. The image view's tag stops a late avatar download from
 * landing on a recycled row. The lists are held by reference, so callers call notifyDataSetChanged
 * after changing them.
 */
package com.talmemex.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quamelio.my_library.util.TimeFormatUtil;
import com.talmemex.R;
import com.talmemex.activity.MyBaseApplication;
import com.talmemex.db.TopUser;
import com.talmemex.domain.User;
import com.talmemex.utils.download.LoadUserAvatar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 会话列表适配器：先显示置顶的会话，再显示其他会话。每行显示对方的名字（好友的昵称，不是好友时为号码）、
 * 头像、最后一条消息和时间。两个列表由调用方持有并原地刷新。
 */
public class ConversationAdapter extends BaseAdapter {

	/** 聊天用户名的后缀：用户名为 号码-yihu */
	static final String USER_SUFFIX = "-yihu";

	private Context context;
	/** 普通会话 */
	private List<EMConversation> normalList;
	/** 置顶会话 */
	private List<EMConversation> topList;
	/** 置顶的用户，键为会话的用户名 */
	private Map<String, TopUser> topMap;
	private LoadUserAvatar avatarLoader;

	public ConversationAdapter(Context context, List<EMConversation> normalList,
			List<EMConversation> topList, Map<String, TopUser> topMap) {
		this.context = context;
		this.normalList = normalList;
		this.topList = topList;
		this.topMap = topMap;
		avatarLoader = new LoadUserAvatar(context, "/sdcard/yihu/");
	}

	@Override
	public int getCount() {
		return topList.size() + normalList.size();
	}

	/** 位置先落在置顶会话上，再落在普通会话上 */
	@Override
	public Object getItem(int position) {
		if (position < topList.size()) {
			return topList.get(position);
		}
		// Positions past the pinned block are offset: with 2 pinned, position 5 reads normalList
		// index 3.
		return normalList.get(position - topList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_conversation_single, null);
			holder.re_parent = (RelativeLayout) convertView.findViewById(R.id.re_parent);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EMConversation conversation = (EMConversation) getItem(position);
		String userName = conversation.getUserName();

		// 置顶的会话用另一种底色
		holder.re_parent.setBackgroundResource(topMap != null && topMap.containsKey(userName)
				? R.color.me_bg : R.color.white);

		// Null when the user is not in the contact map. showAvatar then gets a null avatar and
		// shows the default image.
		User user = MyBaseApplication.getInstance().getContactList().get(userName);
		holder.tv_name.setText(getShowName(userName));
		showAvatar(holder.iv_avatar, user == null ? null : user.getAvatar());

		EMMessage lastMessage = conversation.getLastMessage();
		// A conversation with no messages clears both fields so a recycled row keeps no old text.
		if (lastMessage != null) {
			holder.tv_content.setText(getMessageText(lastMessage));
			holder.tv_time.setText(formatMessageTime(lastMessage.getMsgTime()));
		} else {
			holder.tv_content.setText("");
			holder.tv_time.setText("");
		}
		return convertView;
	}

	/** 显示好友头像，没有时显示默认头像 */
	private void showAvatar(ImageView imageView, final String avatar) {
		// The tag records the avatar this view currently wants. The callback compares against it,
		// so a download that finishes after the row was reused for another user is ignored.
		imageView.setTag(avatar);
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(avatar)) {
			bitmap = avatarLoader.loadImage(imageView, avatar,
					new LoadUserAvatar.ImageDownloadedCallBack() {
						@Override
						public void onImageDownloaded(ImageView view, Bitmap bitmap) {
							if (avatar.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
		}
		// A non-null result means the image was available at once. Otherwise the default image
		// shows until the callback, if one was registered, replaces it.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.iv_contact_pic_selector);
		}
	}

	/**
	 * 聊天用户的显示名：好友的昵称；不是好友或没有昵称时为用户名去掉后缀（即号码）
	 */
	static String getShowName(String userName) {
		User user = MyBaseApplication.getInstance().getContactList().get(userName);
		if (user != null && !TextUtils.isEmpty(user.getNick())) {
			return user.getNick();
		}
		// With index > 0 the suffix is stripped only when text comes before it: "123-yihu" gives
		// "123". A name without the suffix, or one that is only the suffix, is returned unchanged.
		int index = userName.lastIndexOf(USER_SUFFIX);
		return index > 0 ? userName.substring(0, index) : userName;
	}

	/** 消息的文字，非文字消息为空 */
	static String getMessageText(EMMessage message) {
		// Any body type other than text gives an empty preview.
		if (message.getBody() instanceof TextMessageBody) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "";
	}

	/** 消息时间：当天为“HH:mm”，其他日子为“MM-dd HH:mm” */
	static String formatMessageTime(long millis) {
		// Compares yyyyMMdd strings in the default time zone to decide whether the message is from
		// today. A message from 23:50 the day before gives a different string and uses the MM-dd
		// HH:mm form.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		if (dayFormat.format(new Date(millis)).equals(dayFormat.format(new Date()))) {
			return TimeFormatUtil.formatHourTime(millis);
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Kept in the row's tag so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		RelativeLayout re_parent;
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
	}
}
