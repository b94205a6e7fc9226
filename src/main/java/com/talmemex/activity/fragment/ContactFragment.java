/*
 * Shows the phone's contacts in one list, in one of two modes: all contacts, or only contacts
 * marked as friends. A radio group switches the mode by flipping isAll. initContactListView builds
 * both lists from a fresh ContactController and refills the two shared lists in place. It then
 * notifies the adapter, or creates it on the first run, and rebinds the quick search bar and the
 * search watcher. The lists are rebuilt on a local broadcast, on becoming visible after setup,
 * after returning from the system insert screen, and when friend data arrives from a download or
 * from the add-friend screen. A long press in all mode offers to delete a contact, and the delete
 * callback then updates both lists.
 */
package com.talmemex.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quamelio.my_library.bean.ContactEntity;
import com.quamelio.my_library.bean.ContactMutliNumBean;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.contact.ContactController;
import com.quamelio.my_library.util.contact.ContactUtils;
import com.quamelio.my_library.util.contact.ContactUtilsCallback;
import com.quamelio.my_library.util.contact.QueryContactCallback;
import com.quamelio.my_library.util.contact.QueryContacts;
import com.talmemex.R;
import com.talmemex.activity.MyBaseApplication;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.activity.contact.NewContactDetailActivity;
import com.talmemex.bean.Task;
import com.talmemex.domain.User;
import com.talmemex.utils.ContactSerarchWatcher;
import com.talmemex.utils.contact.HXContactFriendsUtil;
import com.talmemex.utils.download.DownLoadFriends;
import com.talmemex.utils.download.DownLoadFriendsListener;
import com.talmemex.view.ContactListAdapter;
import com.talmemex.view.MyNewDialog;
import com.talmemex.view.QuickSearchBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemLongClickListener {

	private EditText et_search;// 搜索编辑器
	private ListView mListView;
	private RadioGroup radioGroup;// 全部联系人 好友

	private ImageButton iv_add;
	private LinearLayout ll_tab_contact;
	/**
	 * Read from the "frompage" extra; only the value "ContactFragment" changes the layout.
	 */
	private String flagFrom;
	/**
	 * True selects the all-contacts list and false the friend list; list positions in the click
	 * handlers index into whichever list this picks.
	 */
	private boolean isAll = true;

	private TextView tv_mynum;// 显示号码的

	private QuickSearchBar mQuickSearchBar;
	private ContactListAdapter mContactListAdapter;
	/**
	 * Both lists are created once and then cleared and refilled in place, so the adapter, which
	 * holds these same references, sees new data after notifyDataSetChanged.
	 */
	private List<ContactEntity> mContactListData;
	private List<ContactEntity> mContactFriendListData;

	private ContactChangeReceiver mMessageReceiver;
	public static final String CONTACT_RECEIVED_ACTION = "com.quamelio.CONTACT_CHANGGE_RECEIVED_ACTION";

	private List<User> contactList;// 环信的联系人相关的

	/**
	 * Set by a long press and read later by deleteContactCompleted, which removes the row at this
	 * index and prunes friends by this name.
	 */
	private int mposition;

	private String name;
	/**
	 * Replaced on every initContactListView, so search maps and friend lists always come from the
	 * latest build.
	 */
	ContactController contactController;

	 /**
	  * The local contact-change receiver is registered in onResume and unregistered in onPause.
	  */
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		 // attachToRoot is false because the fragment manager adds the returned view to the
		 // container itself.
		 return inflater.inflate(R.layout.fragment_contact, container,false);
	 }

	 public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // A saved "isConflict" flag skips setup entirely; otherwise the views are wired on a fresh
	        // start and after a restore alike.
	        if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
	            return;
			// initView looks views up through getView(), so it needs onCreateView to have returned
			// the layout, which is the case by this callback.
			initView();
	    }
	 
	 /**
	  * Counts completed initView runs; setUserVisibleHint refreshes only when this is above zero,
	  * that is, once the views exist.
	  */
	 private int times = 0;
	 /**
	  * ui组件初始化
	  */
	private void initView(){
		tv_mynum = (TextView) getView().findViewById(R.id.tv_mynum);
		iv_add = (ImageButton) getView().findViewById(R.id.btn_add);
		et_search = (EditText) getView().findViewById(R.id.et_contact_search);
		mListView = (ListView) getView().findViewById(R.id.lv_contact_contacts);
		radioGroup = (RadioGroup) getView().findViewById(R.id.rg_contact_title);
		mQuickSearchBar = (QuickSearchBar) getView().findViewById(R.id.qsb_contact);
		
		tv_mynum.setText(MyFrameworkParams.getInstance().getUsername());
		Logger.v("ContactFragment", "userName:"+MyFrameworkParams.getInstance().getUsername());
		
		iv_add.setImageResource(R.drawable.edit_add);
		Intent intent = getActivity().getIntent();
		
		Bundle extras = intent.getExtras();
		// Extras can be null or lack the key; any exception is swallowed and leaves flagFrom
		// unchanged.
		try{
		flagFrom = (String) extras.get("frompage");
		}catch(Exception e){
			
		}
		if("ContactFragment".equals(flagFrom)){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll_tab_contact.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
		}
				
		// The listener is set just before initContactListView, which assigns contactController,
		// and onCheckedChanged relies on that.
		radioGroup.setOnCheckedChangeListener(this);
		initContactListView();
		times ++;
	}
	
	/**
	 * Set only when the system insert screen is actually launched, so the next onResume reloads
	 * the contacts once and then clears the flag.
	 */
	private  boolean editContact = false;
	@Override
	public void onResume() {
		registerMessageReceiver();
		if(editContact){
			// The load reports back through qcallback, which stores the contacts and rebuilds the
			// lists.
			new QueryContacts(qcallback).loadContact(getActivity());
			editContact = false;
		}
		super.onResume();
	}
	
	QueryContactCallback qcallback = new QueryContactCallback() {
		public void queryCompleted(List<ContactPersonEntity> contacts) {
			// The reloaded contacts carry no friend marks, so the friends are downloaded again every
			// time and the list is rebuilt once they are marked.
			if (contacts != null) {
				MyFrameworkParams.getInstance().setContactBeans(contacts);
				Task task = new Task(8);
				Map<String, Object> taskParams = new HashMap<String, Object>();
				task.setTaskParams(taskParams);
				// onFailed does nothing, so if the download fails the list keeps its unmarked
				// state.
				DownLoadFriends.getInstance().downloadFriends(getActivity(), task, new DownLoadFriendsListener() {
					@Override
					public void onSuccess(String friends) {
						markFriends(friends);
					}

					@Override
					public void onFailed(Object... args) {
					}
				});
				// Runs at once with unmarked contacts; markFriends refreshes again later if the
				// download succeeds.
				initContactListView();
			}
		}
	};
	
	/**
	 *  创建并装载联系人Listview
	 */
	private void initContactListView(){
		tv_mynum.setText(MyFrameworkParams.getInstance().getUsername());
		contactController = new ContactController();
		//获取联系人数据
		List<ContactEntity> allContactEntities = contactController.getAllFilterListContactEntitiesNoDuplicate();
		// The lists are reused rather than replaced, because the adapter built below keeps
		// references to these exact objects.
		if(mContactListData == null){
			mContactListData = new ArrayList<ContactEntity>();
		}
		mContactListData.clear();
		mContactListData.addAll(allContactEntities);

		Logger.v("ContactFragment", "mContactListData size:"+mContactListData.size());
		// The friend subset comes from the same controller, so both lists reflect the same
		// snapshot.
		List<ContactEntity> friendContactEntities = contactController.getFilterListContactEntitiesNoDuplicate();
		if(mContactFriendListData == null){
			mContactFriendListData = new ArrayList<ContactEntity>();
		}
		mContactFriendListData.clear();
		mContactFriendListData.addAll(friendContactEntities);
		Logger.v("ContactFragment", "mContactFriendListData size:"+mContactFriendListData.size());
		
		if(mContactListAdapter != null){
			mContactListAdapter.notifyDataSetChanged();
		}else{
			mContactListAdapter = new ContactListAdapter(getActivity(), mContactListData,mContactFriendListData);
			mListView.setAdapter(mContactListAdapter);
		}
		//设置快速索引栏与搜索
		mQuickSearchBar.setListView(mListView);
		mQuickSearchBar.setListSearchMap(contactController.getSearchMap(isAll));
		// The watcher filters the list that matches the current mode and updates the adapter and
		// the quick search bar.
		et_search.addTextChangedListener(new ContactSerarchWatcher(mContactListAdapter,isAll ? mContactListData : mContactFriendListData,mQuickSearchBar,isAll));
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		iv_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_add:
			// All mode opens the system insert screen. Friend mode opens AddFriendActivity, whose
			// reply is handled in onActivityResult when the result code is 10.
			if(isAll){
				addContact();
			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), AddFriendActivity.class);
				startActivityForResult(intent, 10);
			}
			
			break;
		}
		
	}
	
	
	/**
	 * 添加系统通讯录
	 */
	private void addContact() {
		Logger.i("联系人", "添加联系人");
		Intent intent = new Intent(
				"android.intent.action.INSERT");
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");

		// If no activity can handle the insert intent, nothing happens and editContact stays
		// false.
		if (isIntentAvailable(getActivity(), intent)) {
			editContact = true;
			startActivity(intent);
		}

	}
	
	
	/**
	 * 判断是否有通讯录操作环境
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();

		// Returns true when at least one activity on the device matches the intent.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);

		return list.size() > 0;
	}

	/**
	 * ListView的点击事件，进入详情界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContactMutliNumBean contactMutliNumBean;
		// The position indexes whichever list matches the current mode. The cast requires the
		// entry to be a ContactMutliNumBean, or a ClassCastException is thrown.
		if (isAll) {
			contactMutliNumBean = (ContactMutliNumBean) mContactListData.get(position);
		} else {
			contactMutliNumBean = (ContactMutliNumBean) mContactFriendListData.get(position);
		}
		
		
		Intent intent = new Intent(getActivity(),NewContactDetailActivity.class);
		intent.putExtra("contact", contactMutliNumBean);
		intent.putExtra("activity", "ContactFragment");
		// Tells the detail screen whether this contact is registered, which is what marks it as a
		// friend.
		intent.putExtra("friend", contactMutliNumBean.isRegist());
		startActivity(intent);
	}
	
	
	 /**
	  * 切换全部联系人与好友列表
	  */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The search is cleared first, so the watchers added below copy the full lists.
		et_search.setText("");
		switch (checkedId) {
		case R.id.rbtn_all_contact:
			isAll = true;
			if(mContactListAdapter!=null){
				mContactListAdapter.setIsall(isAll);
				mContactListAdapter.notifyDataSetChanged();
			
			}
			break;
		case R.id.rbtn_friend:
			isAll = false;
			if(mContactListAdapter!=null){
				mContactListAdapter.setIsall(isAll);
				mContactListAdapter.notifyDataSetChanged();
				et_search.addTextChangedListener(new ContactSerarchWatcher(mContactListAdapter,mContactFriendListData,mQuickSearchBar,isAll));
				mContactListAdapter.notifyDataSetChanged();
				
			}
			break;

		default:
			break;
		}
		et_search.addTextChangedListener(new ContactSerarchWatcher(mContactListAdapter,isAll ? mContactListData : mContactFriendListData,mQuickSearchBar,isAll));
		// Gives the quick search bar the index map for the new mode, so it jumps within the list
		// being shown.
		mQuickSearchBar.setListSearchMap(contactController.getSearchMap(isAll));
		
	}
	
	
	/**
	 * Only the delete hook does work; the add and update hooks just return false.
	 */
	ContactUtilsCallback callback = new ContactUtilsCallback() {

		@Override
		public boolean addContactCompleted(boolean isSucess) {
			return false;

		}

		@Override
		public boolean deleteContactCompleted(int id) {
			Logger.v("删除", "删除成功:" + name);
			// The reload runs asynchronously, so the row at mposition is removed right away to
			// update the screen before it finishes.
			new QueryContacts(qcallback).loadContact(getActivity());
			mContactListData.remove(mposition);
			mContactListAdapter.notifyDataSetChanged();
			List<ContactPersonEntity> friends = MyFrameworkParams.getInstance()
					.getContactFriendsBeans();
			if (friends != null && friends.size() > 0) {
				// i-- after a removal rechecks the same index, which now holds the next element;
				// for example, with [A, B, B] and name B, removing index 1 sends i back to 0, then
				// 1, where the second B is caught.
				for (int i = 0; i < friends.size(); i++) {
					String dName = friends.get(i).getDisplayName();
					if (name.equals(dName)) {
						friends.remove(i--);
					}
				}
			}
			MyFrameworkParams.getInstance().setContactFriendsBeans(friends);
			
			// Only the friend list is refilled here; the all list is rebuilt when the queued
			// reload completes.
			List<ContactEntity> friendContactEntities = contactController.getFilterListContactEntitiesNoDuplicate();
			mContactFriendListData.clear();
			mContactFriendListData.addAll(friendContactEntities);
			
			return true;
		}

		@Override
		public boolean updateContactCompleted(boolean isSucess) {
			return false;
		}
	};
	
	/**
	 * list item删除提示
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Logger.i("onItemLongClick", "onItemLongClick");

		ContactEntity contactEntity;
		ContactPersonEntity contactPersonEntity;
		ContactMutliNumBean contactMutliNumBean;
		// Only all mode offers deletion. Returning true in either mode consumes the long press, so
		// no item click follows it.
		if (isAll) {
			contactEntity = mContactListData.get(position);
			// The cast requires entries of the all list to be ContactPersonEntity instances.
			contactPersonEntity = (ContactPersonEntity) contactEntity;
			contactMutliNumBean = new ContactMutliNumBean(contactPersonEntity);

			deleteDialog(contactMutliNumBean);

			// These are stored before the user can confirm, because confirmation comes from a
			// later dialog event that reads them in the callback.
			mposition = position;
			name = contactMutliNumBean.getDisplayName();
		}
		return true;
	}

/**
 * 提示对话框
 * @param contactMutliNumBean
 */
	private void deleteDialog(
			final ContactMutliNumBean contactMutliNumBean) {
		// Built with the shared callback, so a completed delete lands in deleteContactCompleted.
		final ContactUtils contactUtils = new ContactUtils(callback);
		final MyNewDialog myNewDialog = new MyNewDialog(getActivity(),
				getString(R.string.dialog_title), "是否确认删除联系人："
						+ contactMutliNumBean.getDisplayName(),
				getString(R.string.sure), getString(R.string.cancel));
		myNewDialog.show();
		myNewDialog.setClicklistener(new MyNewDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				myNewDialog.dismiss();

				Logger.i("deletePhoneContact",
						contactMutliNumBean.toString());
				// The contact is deleted by its _id.
				contactUtils.deletePhoneContact(
						getActivity(), "",
						contactMutliNumBean.get_id());
			}

			@Override
			public void doCancel() {
				myNewDialog.dismiss();
			}

		});
	}
	/*
	 * 本页面的的广播接收器
	 */
	public void registerMessageReceiver() {
		Logger.i("ContactChangeReceiver", "registerMessageReceiver-->ContactChangeReceiver");
		// A new receiver is created on each resume; onPause unregisters the most recent one.
		mMessageReceiver = new ContactChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(CONTACT_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, filter);
	}

	public class ContactChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.v("CallButtonChangeReceiver", "onReceive");
			// Any contact-change broadcast simply rebuilds both lists from a new controller.
			initContactListView();
		}
	}
	
	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onPause();
	}
	
	public void refresh(){
		try {
			// Posted to the UI thread because callers include download and query callbacks. Any
			// exception, such as getActivity() returning null after detach, is caught and printed.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					initContactListView();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取所有联系人
	 */
	private void getContactList() {
		contactList.clear();
		Map<String, User> users = MyBaseApplication.getInstance()
				.getContactList();
		Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, User> entry = iterator.next();
			// The two special entries are skipped, so only real users are sorted into contactList.
			if (!entry.getKey().equals("item_new_friends")
					&& !entry.getKey().equals("item_groups")) {
				contactList.add(entry.getValue());
			}
		}
		Collections.sort(contactList, new PinyinComparator());
	}
	
	/**
	 * 根据首字母排序
	 * 
	 */
	@SuppressLint("DefaultLocale")
	public class PinyinComparator implements Comparator<User> {

		@SuppressLint("DefaultLocale")
		public int compare(User o1, User o2) {
			// Blank headers, including whitespace-only ones, sort first; otherwise only the first
			// upper-cased character is compared, for example "bo" against "Al" compares "B" with
			// "A" and gives a positive result.
			int flag = 0;
			String py1 = o1.getHeader();
			String py2 = o2.getHeader();
			if (isEmpty(py1) && isEmpty(py2)) {
				flag = 0;
			} else if (isEmpty(py1)) {
				flag = -1;
			} else if (isEmpty(py2)) {
				flag = 1;
			} else {
				String str1 = "";
				String str2 = "";
				// If extraction throws, that key stays the empty string, which compares before any
				// letter.
				try {
					str1 = o1.getHeader().toUpperCase().substring(0, 1);
					str2 = o2.getHeader().toUpperCase().substring(0, 1);
				} catch (Exception e) {
					System.out.println("某个str为\" \" 空");
				}
				flag = str1.compareTo(str2);
			}
			return flag;
		}

		private boolean isEmpty(String str) {
			return "".equals(str.trim());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Assumes the host is NewMainAcitivity. Conflict is checked first, so account_removed is
		// saved only when there is no conflict; onActivityCreated skips setup when isConflict was
		// saved.
		if (((NewMainAcitivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((NewMainAcitivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}

	}
	
	private String TAG = ContactFragment.class.getName();
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes only when shown again after the first setup; before that, initView does the
		// first build.
		if(isVisibleToUser){
			if(times>0){
				Logger.v(TAG, "---->setUserVisibleHint--->refresh");
				refresh();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG,"contactfragment--->onActivityResult");
		// The result code, not the request code, is checked; a code of 10 is expected to carry a
		// "friends" extra in data.
		if(resultCode ==10){
			markFriends(data.getStringExtra("friends"));
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The friends string is parsed and the list refreshes once the query completes.
	 */
	private void markFriends(String friends) {
		// analysisNewResult parses the friends string, and onQueryCompleted refreshes the list on
		// the UI thread; the delete hook does nothing.
		new HXContactFriendsUtil(getActivity(),new HXContactFriendsUtil.ContactFriendsListener() {
			
			@Override
			public void onQueryCompleted(List<ContactPersonEntity> beans) {
				refresh();
			}
			
			@Override
			public void onDeleteCompleted() {
				
			}
		}).analysisNewResult(friends);
	}
}
