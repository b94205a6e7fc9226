/*
 * Shows one page with two lists: recent chat conversations and a merged call log, switched by a
 * radio group. Both lists are reloaded by refresh. That happens on resume when the page is
 * visible, and whenever the page becomes visible, but only after initView has built the views.
 * Conversations load synchronously and are split into pinned ones (user names in topMap) and
 * normal ones, each ordered newest first. The call log is queried asynchronously by
 * CalllogService, whose Listenrer callback fills the raw list, merges it into mergecalllists and
 * binds or notifies the call adapter. Clicking a call row asks another screen, through a local
 * broadcast, to place the call, and clicking a conversation opens the chat screen.
 */
package com.talmemex.activity.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quamelio.my_library.bean.CallLogBean;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.Logger;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.talmemex.R;
import com.talmemex.activity.MyBaseApplication;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.activity.SearchActivity;
import com.talmemex.activity.chat.ConversationAdapter;
import com.talmemex.activity.chat.InitiateChatActivity;
import com.talmemex.activity.chat.NewSendSMSActivity;
import com.talmemex.bean.CalllogDetailBean;
import com.talmemex.db.TopUser;
import com.talmemex.service.CalllogService;
import com.talmemex.view.CallLogListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AllLogFragment extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	
	private static final String TAG=AllLogFragment.class.getName();
	private ListView lv_sms,lv_call;
	private RadioGroup radioGroup;
	/**
	 * Assigned only in initView, so a null value in the query callback means the views were never
	 * built.
	 */
	private List<CallLogBean> allcalllists;
	/**
	 * Backs lv_call, so a clicked position in the call list indexes this list directly.
	 */
	private List<CalllogDetailBean> mergecalllists;
	private CalllogService calllogService;// 查询通话记录Service
	private CallLogListAdapter callLogListAdapter;
	private String number, name;
	private Map<String, TopUser> topMap;
	/**
	 * normal_list and top_list are the same instances handed to the adapter, so they are always
	 * cleared and refilled in place rather than replaced.
	 */
	private List<EMConversation> normal_list=new ArrayList<>();
	private List<EMConversation> top_list=new ArrayList<>();
	private ConversationAdapter adapter;// 会话列表适配器
	private InputMethodManager inputMethodManager;
	private ImageView iv_menu,iv_search;
	private DownPopMenu popWindow;
	/**
	 * Greater than zero once initView has run; refresh is only triggered after that, because it
	 * needs the lists and views.
	 */
	private int initViewCount=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_all_log, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After a conflict restore the views are never set up and initViewCount stays 0, so visibility
		// changes do not trigger refresh.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;
		initView();
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void initView() {
		
		allcalllists=new ArrayList<>();
		mergecalllists=new ArrayList<>();
		calllogService = new CalllogService(getActivity(), new Listenrer());
		// topMap must be set before loading conversations, because the loader looks up each user
		// name in it.
		topMap = MyBaseApplication.getInstance().getTopUserList();
		normal_list.addAll(loadConversationsWithRecentChat());
		
		lv_sms=(ListView) getView().findViewById(R.id.lv_main_sms);
		lv_call=(ListView) getView().findViewById(R.id.lv_main_call);
		iv_menu=(ImageView) getView().findViewById(R.id.iv_down_menu);
		iv_search=(ImageView) getView().findViewById(R.id.iv_menu_search);
		radioGroup=(RadioGroup) getView().findViewById(R.id.rg_log_title);
		
		adapter=new ConversationAdapter(getActivity(), normal_list, top_list, topMap);
		lv_sms.setAdapter(adapter);
		lv_sms.setOnItemClickListener(this);
		lv_sms.setOnItemLongClickListener(this);
		lv_call.setOnItemClickListener(this);
		lv_call.setOnItemLongClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		iv_menu.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		initViewCount++;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 页面已显示时（首次打开、从其他页面回来）刷新；翻页时由setUserVisibleHint刷新
		if(getUserVisibleHint()&&initViewCount>0)
			refresh();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.v(TAG, "---->setUserVisibleHint="+isVisibleToUser);
		if(isVisibleToUser&&initViewCount>0){
			Logger.v(TAG, "refresh-->"+isVisibleToUser);
			refresh();
		}else{
			Logger.v(TAG, "not refresh-->"+isVisibleToUser);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.i("maincalllog","onItemLongClick");
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.i("maincalllog","onItemClick");
		switch (parent.getId()) {
		case R.id.lv_main_call:
			Logger.i("maincalllog","打电话");
			// Each merged entry holds a list of raw call records, and the first one supplies the
			// number and the display name for the call.
			CallLogBean callLogBean = mergecalllists.get(position).getCalllogBean().get(0);
			Intent msgIntent = new Intent("com.callda.KEYBOARD_MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("tab_flag", "boardFragment");
			msgIntent.putExtra("call", true);
			msgIntent.putExtra("callee", callLogBean.getCallLogNumber());
			msgIntent.putExtra("calleeName", callLogBean.getDisplayName());
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(msgIntent);
			Logger.i(TAG, "LocalBroadcastManager end");
			break;
		case R.id.lv_main_sms:
			// 打开与该会话用户的聊天页面（用户名为 号码-yihu）
			EMConversation conversation = (EMConversation) adapter.getItem(position);
			Intent chatIntent = new Intent(getActivity(), NewSendSMSActivity.class);
			// The stored user name ends in "-yihu", which is stripped, so "12345-yihu" is passed
			// as userId "12345".
			chatIntent.putExtra("userId", conversation.getUserName().replace("-yihu", ""));
			chatIntent.putExtra("chatType", 1);
			startActivity(chatIntent);
			break;
		}
	}
	
	/**
	 * Conversations update immediately, while the call list updates later when the service's
	 * onQueryCompleted callback fires.
	 */
	public void refresh() {
		normal_list.clear();
		normal_list.addAll(loadConversationsWithRecentChat());
		if(adapter!=null){
			Logger.v(TAG, "refresh-->notifyDataSetChanged");
			adapter.notifyDataSetChanged();
		}
				
		if (calllogService == null)
			calllogService = new CalllogService(getActivity(), new Listenrer());

		// Up to 60 local records are requested here, while a reload after a delete asks for 50.
		calllogService.setQueryLocalCalllogCount(60);
		calllogService.startQueryCallLog(getActivity());
	}
	
	/**
	 * 获取会话列表
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// 过滤掉messages seize为0的conversation
		List<EMConversation> conversation=new ArrayList<>();
		List<EMConversation> topList=new ArrayList<>();
		for (EMConversation emConversation : conversations.values()) {
			// Conversations with no messages are dropped; the rest go to the pinned list when
			// their user name is a key of topMap.
			if (emConversation.getAllMessages() != null && emConversation.getAllMessages().size() != 0){
				if(!topMap.containsKey(emConversation.getUserName())){
					conversation.add(emConversation);
				}else{
					topList.add(emConversation);
				}
			}
		}
		top_list.clear();
		// top_list is refilled here as a side effect, and only the normal list is returned to the
		// caller.
		top_list.addAll(topList);
		// 排序
		sortConversationByLastChatTime(conversation);
		sortConversationByLastChatTime(top_list);
		return conversation;
	}
	/**
	 * 根据最后一条消息的时间排序
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				// The comparison sorts descending by last message time; for example with con1 at
				// 100 and con2 at 200 it returns 1, so con2 (the newer one) comes first.
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast assumes the host is NewMainAcitivity; a conflict takes priority, so
		// account_removed is saved only when there is no conflict.
		if (((NewMainAcitivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((NewMainAcitivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
	class Listenrer implements CalllogService.CalllogListener {

		@Override
		public void onQueryCompleted(List<CallLogBean> calldaCalllogBeans) {
			if (allcalllists == null) {
				// Reached when the fragment was restored without initView running, as in the
				// conflict path; the application is restarted instead of filling the lists.
				NewMainAcitivity.restartApplication(getActivity());
			} else {
				allcalllists.clear();
				allcalllists.addAll(calldaCalllogBeans);
				List<CallLogBean> missList=new ArrayList<>();
				if(allcalllists.size()>0){
					for (CallLogBean callLogBean : allcalllists) {
						if(callLogBean.getCallLogType()==CallLogBean.CALLLOG_TYPE_MISSED)
							missList.add(callLogBean);
					}
				}
				
				MyFrameworkParams.getInstance().setCallLogBeans(allcalllists);
				// The raw records are grouped into detail beans, each holding a list of raw
				// CallLogBean records, and that grouped list is what the call list shows.
				List<CalllogDetailBean> calllogDetailBeans = calllogService.queryContinueDayCalllog(allcalllists);

				mergecalllists.clear();
				mergecalllists.addAll(calllogDetailBeans);

				// lv_call gets no adapter in initView, so the first query result creates and binds
				// one and later results only notify it.
				if (callLogListAdapter == null) {
					callLogListAdapter = new CallLogListAdapter(getActivity(), mergecalllists);
					lv_call.setAdapter(callLogListAdapter);
				} else
					callLogListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onDeleteCompleted() {
			// After a delete the call log is queried again so the list reflects the removal.
			calllogService.setQueryLocalCalllogCount(50);
			calllogService.startQueryCallLog(getActivity());
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the visibility of the two lists changes; both keep their adapters and data.
		switch (checkedId) {
		case R.id.rbtn_sms:
			lv_call.setVisibility(View.GONE);
			lv_sms.setVisibility(View.VISIBLE);
			break;
		case R.id.rbtn_call:
			lv_sms.setVisibility(View.GONE);
			lv_call.setVisibility(View.VISIBLE);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_down_menu:
			showPopup();
			break;
		case R.id.iv_menu_search:
			Intent intent=new Intent();
			intent.setClass(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showPopup() {
		popWindow=new DownPopMenu(getActivity(), itemsOnClick);
		// The menu drops down from the menu icon, offset 2 pixels vertically.
		popWindow.showAsDropDown(getView().findViewById(R.id.iv_down_menu), 0, 2); 
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// One Intent instance is reused for every menu click; its target class is set again before
		// each start.
		Intent intent=new Intent();
		@Override
		public void onClick(View v) {
			// The popup is dismissed before any branch runs, so every menu item closes it, and
			// only the group chat item opens another screen.
			popWindow.dismiss();
			switch (v.getId()) {
			case R.id.ll_add_menu:
				popWindow.dismiss();
				break;
			case R.id.ll_group_chat_menu:
				popWindow.dismiss();
				intent.setClass(getActivity(), InitiateChatActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_voice_menu:
				popWindow.dismiss();
				break;
			case R.id.ll_help_menu:
				popWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
}
