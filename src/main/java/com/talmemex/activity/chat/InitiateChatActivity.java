/*
 * Lets the user pick a contact from a searchable list, or type a number, and then opens
 * NewSendSMSActivity for a one-to-one chat. initData fills two lists from ContactController.
 * mSearchContactEntities keeps every entry as the search source, while mContactListData is the
 * list the adapter shows, refilled in place on each text change. Tapping a row copies that contact
 * into contactMutliNumBean and puts its name in the search box, which re-runs the filter through
 * the same watcher. The confirm button then sends either the picked bean or a bean built from the
 * typed text.
 */
package com.talmemex.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.my_library.bean.ContactEntity;
import com.quamelio.my_library.bean.ContactMutliNumBean;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.contact.ContactController;
import com.quamelio.my_library.view.CleanableEditText;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.view.ContactListAdapter;
import com.talmemex.view.QuickSearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起会话页面
 */
public class InitiateChatActivity extends MyBaseActivty implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = InitiateChatActivity.class
			.getCanonicalName();

	private QuickSearchBar mQuickSearchBar;
	private ListView lv_contact;
	private TextView tv_title, tv_sure;
	private ImageView iv_back;
	private CleanableEditText edt_search;
	private InputMethodManager imm;
	/**
	 * calleePhoneNumber and displayName are set on a row tap. displayName is later compared with
	 * searchStr to tell whether the text was edited after the pick.
	 */
	private String calleePhoneNumber, displayName;
	private ContactMutliNumBean contactMutliNumBean;

	private ContactListAdapter mContactListAdapter;
	private List<ContactEntity> mContactListData, mSearchContactEntities;
	private ContactController contactController;
	private String searchStr ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.new_choose_contact_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_title = (TextView) findViewById(R.id.tv_back_content);
		tv_sure = (TextView) findViewById(R.id.tv_right_btn);
		lv_contact = (ListView) findViewById(R.id.lv_contacts);
		mQuickSearchBar = (QuickSearchBar) findViewById(R.id.qsb_contact);
		edt_search = (CleanableEditText) findViewById(R.id.et_contact_search);

		tv_title.setText(R.string.choose_contact);
		tv_sure.setText(R.string.sure);

		iv_back.setImageResource(R.drawable.iv_left_back);
		tv_sure.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		// Called after setOnClickListener, which makes a view clickable, so the confirm button
		// starts disabled until the watcher sees text.
		tv_sure.setClickable(false);

		initData();
	}

	private void initData() {
		// When the framework holds no contact beans, only a toast is shown and no adapter or
		// watcher is attached.
		if (MyFrameworkParams.getInstance().getContactBeans() != null) {
			List<ContactPersonEntity> personEntities = MyFrameworkParams
					.getInstance().getContactBeans();
			if (contactController == null) {
				contactController = new ContactController();
			}
			List<ContactEntity> allContactEntities = contactController
					.getFilterListContactEntitiesNoDuplicate();
			if (mContactListData == null) {
				mContactListData = new ArrayList<ContactEntity>();
			}
			mContactListData.clear();
			mContactListData.addAll(allContactEntities);
			// A separate copy, so that filtering, which clears mContactListData, always searches
			// the full set.
			mSearchContactEntities = new ArrayList<ContactEntity>();
			mSearchContactEntities.addAll(allContactEntities);

			mContactListAdapter = new ContactListAdapter(this, mContactListData, null);
			lv_contact.setAdapter(mContactListAdapter);
			mQuickSearchBar.setListView(lv_contact);
			mQuickSearchBar.setListSearchMap(contactController
					.getSearchMap(false));
			edt_search.addTextChangedListener(mTextWatcher);
			// The count in the hint comes from the framework's bean list, not from the filtered
			// list shown.
			edt_search.setHint(String.format(getString(R.string.cca_contactcount),
					personEntities.size()));
			lv_contact.setOnItemClickListener(this);
		} else {
			MyToast calldaToast = new MyToast();
			calldaToast.showToast(getApplicationContext(),
					R.string.cca_getcontact_fail);
		}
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
		case R.id.tv_right_btn:
			// 跳转到发送短信页面
			gotoSendActivity();
			break;
		default:
			break;
		}

	}

	private void gotoSendActivity() {
		// 没有选中联系人或选中后改了输入时，使用输入的内容作为号码
		if (mContactListData ==null||mContactListData.size()<1||contactMutliNumBean ==null||!searchStr.equals(displayName)) {
			contactMutliNumBean =new ContactMutliNumBean();
			contactMutliNumBean.setPhoneNumber(searchStr);
			contactMutliNumBean.setDisplayName(searchStr);
		}

		Intent intent = new Intent();
		intent.setClass(InitiateChatActivity.this, NewSendSMSActivity.class);
		intent.putExtra("contact", contactMutliNumBean);
		intent.putExtra("userId", contactMutliNumBean.getPhoneNumber());
		intent.putExtra("userNick", contactMutliNumBean.getDisplayName());
		intent.putExtra("userAvatar", contactMutliNumBean.getPhotoUrl());
		intent.putExtra("chatType", 1);
		intent.putExtra("pageFlag", "InitiateChat");
		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.i("onItemClick", "i am here lv_show");
		// Position indexes the filtered list currently shown, and its entries must be
		// ContactMutliNumBean instances or the cast throws. The values are read before setText
		// below, because that call refills mContactListData through the watcher.
		contactMutliNumBean = (ContactMutliNumBean) mContactListData.get(position);
		calleePhoneNumber = contactMutliNumBean.getPhoneNumber();
		displayName = contactMutliNumBean.getDisplayName();
		edt_search.setText(displayName);
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);
		mContactListAdapter.notifyDataSetChanged();
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			List<ContactEntity> contactEntities = contactController
					.searchContact(s.toString(), mSearchContactEntities);
			// Cleared and refilled in place rather than replaced, since the adapter holds this
			// same list object.
			mContactListData.clear();
			mContactListData.addAll(contactEntities);
			mContactListAdapter.notifyDataSetChanged();
			if (s.length() > 0) {
				tv_sure.setClickable(true);
			} else {
				tv_sure.setClickable(false);
			}
			searchStr = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

}
