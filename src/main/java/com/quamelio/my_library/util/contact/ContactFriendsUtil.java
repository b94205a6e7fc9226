/*
 * Matches a comma-separated string of phone numbers against the shared contact list held by
 * MyFrameworkParams, marks each matched contact as registered, and reports the resulting list
 * through ContactFriendsListener. The work runs on a new background thread, which posts a Message
 * to mHandler. mHandler then calls the listener on the thread whose Looper it was bound to when
 * this object was built. The constructor captures the contact list that analysisResult later
 * scans.
 */
package com.quamelio.my_library.util.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.DBopenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactFriendsUtil {

	// 异步查询常量
	private static final int ASYNC_QUERY_COMPLETE = 48;
	// 异步删除单个联系人常量
	private static final int ASYNC_DELETE_SINGLE_COMPLETE = 49;
	// 本地异步查询
	private static final int ASYNC_QUERY_LOCAL_COMPLETE = 50;
	// 异步删除所有
	private static final int ASYNC_DELETE_ALL_COMPLETE = 51;
	/**
	 * Set once by the constructor; when it is null, results are dropped, except for the
	 * local-query message, which throws instead.
	 */
	private ContactFriendsListener friendsListener;

	public interface ContactFriendsListener {
		/**
		 * 查询完成时的回调函数
		 * 
		 * @param beans
		 */
		public void onQueryCompleted(List<ContactPersonEntity> beans);

		/**
		 * 删除完成的回调函数
		 */
		public void onDeleteCompleted();
	}

	/**
	 * Dispatches on msg.what: query messages carry the friend list in msg.obj, and delete messages
	 * carry nothing. The no-argument Handler binds to the Looper of the thread that constructs
	 * this object, so listener calls run there.
	 */
	@SuppressLint("HandlerLeak")
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ASYNC_QUERY_COMPLETE) {
				if (friendsListener != null) {
					friendsListener.onQueryCompleted((List<ContactPersonEntity>) msg.obj);
				}
			} else if (msg.what == ASYNC_QUERY_LOCAL_COMPLETE) {
				if (friendsListener != null) {
					friendsListener.onQueryCompleted((List<ContactPersonEntity>) msg.obj);
				} else {
					throw new IllegalArgumentException("calldaCalllogListener为空");
				}
			} else if (msg.what == ASYNC_DELETE_SINGLE_COMPLETE) {
				if (friendsListener != null) {
					friendsListener.onDeleteCompleted();
				}
			} else if (msg.what == ASYNC_DELETE_ALL_COMPLETE) {
				if (friendsListener != null) {
					friendsListener.onDeleteCompleted();
				}
			}
		}
	};

	/**
	 * The contact list reference is taken from MyFrameworkParams only here, so analysisResult
	 * scans whatever list was current at construction.
	 */
	public ContactFriendsUtil(Context mContext, ContactFriendsListener friendsListener) {
		if (mDBopenHelper == null) {
			mDBopenHelper = new DBopenHelper(mContext, "monkey_backcall", "friends");
		}
		this.friendsListener = friendsListener;
		mAllContactPersonEntities = MyFrameworkParams.getInstance().getContactBeans();
	}

	/**
	 * 开始查询本地好友
	 */
	public void startQueryFriends() {
		// Filled on the worker thread, then handed to mHandler as the message payload.
		final List<ContactPersonEntity> friends = new ArrayList<ContactPersonEntity>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				friends.addAll(queryLocalFriend());

				Message message = mHandler.obtainMessage();
				message.what = ASYNC_QUERY_COMPLETE;
				message.obj = friends;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Returns null in this class; it supplies the rows that startQueryFriends adds to its result
	 * list.
	 */
	protected Collection<? extends ContactPersonEntity> queryLocalFriend() {
		return null;
	}

	/**
	 * This is the same list object as MyFrameworkParams held, so setRegist on its elements changes
	 * the shared entries.
	 */
	private List<ContactPersonEntity> mAllContactPersonEntities;

	/**
	 * 解析以逗号分隔的号码串，匹配本地联系人
	 * 
	 * @param result
	 */
	public void analysisResult(final String result) {
		final List<ContactPersonEntity> friends = new ArrayList<ContactPersonEntity>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// For example, "123,456" yields two output entities, one per number in input
				// order, whether or not they match.
				String[] numbers = result.split(",");
				for (int i = 0; i < numbers.length; i++) {
					// A number with no match still produces an entity with no fields set. If
					// several contacts share a number, the fields of the last match win.
					ContactPersonEntity friendsEntity = new ContactPersonEntity();
					for (int j = 0; j < mAllContactPersonEntities.size(); j++) {
						ContactPersonEntity bean = mAllContactPersonEntities.get(j);
						if (bean.getPhoneNumber().equals(numbers[i])) {
							friendsEntity.set_id(bean.get_id());
							friendsEntity.setContactPhoto(bean.getContactPhoto());
							friendsEntity.setDisplayName(bean.getDisplayName());
							friendsEntity.setPhoneNumber(bean.getPhoneNumber());
							friendsEntity.setRegist(true);
							// Marks the shared entry as well, so later readers of the contact list
							// see it as registered.
							mAllContactPersonEntities.get(j).setRegist(true);
							friendsEntity.setTypeName(bean.getTypeName());
							friendsEntity.setSearchSortKeyBean(bean.getSearchSortKeyBean());
							friendsEntity.setLocation(bean.getLocation());
						}
					}
					friends.add(friendsEntity);
					// Stores the same growing list on every iteration, so the stored list ends up
					// as the complete result.
					MyFrameworkParams.getInstance().setContactFriendsBeans(friends);
				}

				// Reuses ASYNC_QUERY_COMPLETE, so the listener's onQueryCompleted receives the
				// matched list.
				Message message = mHandler.obtainMessage();
				message.what = ASYNC_QUERY_COMPLETE;
				message.obj = friends;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	private DBopenHelper mDBopenHelper;
}
