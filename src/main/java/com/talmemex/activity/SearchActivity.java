/*
 * Contact search screen. Each change in the search box runs search, which filters the cached
 * contact list through ContactController and shows only the ContactMutliNumBean results. The list
 * is fetched once in initView, so contacts changed while the screen is open are not seen. The
 * adapter reads mResults directly, so each search clears and refills that list in place before
 * notifying.
 */
package com.talmemex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.my_library.bean.ContactEntity;
import com.quamelio.my_library.bean.ContactMutliNumBean;
import com.quamelio.my_library.util.contact.ContactController;
import com.talmemex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面：输入时按名字、拼音或号码查找联系人
 */
public class SearchActivity extends MyBaseActivty {

	private EditText edt_search;
	private ListView lv_search;
	private ContactController contactController;
	/** 全部联系人（一人一行，含索引行） */
	private List<ContactEntity> mAllContacts;
	/** 搜索结果（只有联系人行） */
	private List<ContactMutliNumBean> mResults = new ArrayList<ContactMutliNumBean>();
	private SearchListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which runs initView.
		setContentView(R.layout.searchactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		edt_search = (EditText) findViewById(R.id.edt_search);
		lv_search = (ListView) findViewById(R.id.lv_search);
		contactController = new ContactController();
		// Loaded once; every search filters this snapshot.
		mAllContacts = contactController.getAllFilterListContactEntitiesNoDuplicate();
		mAdapter = new SearchListAdapter();
		lv_search.setAdapter(mAdapter);
		edt_search.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void refresh(Object... params) {
	}

	/**
	 * 按关键字查找，关键字为空时不列出
	 */
	private void search(String key) {
		mResults.clear();
		// Whitespace-only input gives an empty list, but a non-blank key is passed to
		// searchContact untrimmed.
		if (!TextUtils.isEmpty(key.trim())) {
			for (ContactEntity entity : contactController.searchContact(key, mAllContacts)) {
				// Entries of any other type, such as index rows from the full list, are dropped.
				if (entity instanceof ContactMutliNumBean) {
					mResults.add((ContactMutliNumBean) entity);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Initialised when the instance is constructed, before onCreate runs, so it is not null when
	 * initView attaches it.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			search(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 结果行：名字和号码（多个号码用逗号隔开）
	 */
	private class SearchListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused, so every field is set again on each call.
				convertView = View.inflate(SearchActivity.this, R.layout.phone_filter_lv_item, null);
			}
			ContactMutliNumBean bean = mResults.get(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			tv_name.setText(bean.getDisplayName());
			// A null phone list falls back to the single number. Otherwise the numbers are joined,
			// so [1, 2] gives "1, 2".
			tv_number.setText(bean.getContactPhones() == null ? bean.getPhoneNumber()
					: TextUtils.join(", ", bean.getContactPhones()));
			return convertView;
		}
	}
}
