/*
 * Refilters contacts on every change of the search text. Each onTextChanged searches the
 * controller's whole de-duplicated list for this watcher's mode, which is all contacts or friends
 * as chosen by isAll. It then hands the quick-search bar that mode's letter map, refills the list
 * it shares with the adapter and asks the adapter to redraw. The before and after callbacks do
 * nothing.
 */
package com.talmemex.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.quamelio.my_library.bean.ContactEntity;
import com.quamelio.my_library.util.contact.ContactController;
import com.talmemex.view.ContactListAdapter;
import com.talmemex.view.QuickSearchBar;

import java.util.List;

/**
 * Filters the contact list as the search text changes and rewrites the list the adapter displays.
 */
public class ContactSerarchWatcher implements TextWatcher {
	private ContactListAdapter mListViewAdapter;

	private List<ContactEntity> mFilterListContactEntities;

	private QuickSearchBar mQuickSearchBar;

	/** true为全部联系人，false为好友 */
	private boolean isAll;

	private ContactController mContactController;

	public ContactSerarchWatcher(ContactListAdapter listViewAdapter,
			List<ContactEntity> filterListContactList,
			QuickSearchBar quickSearchBar, boolean isAll) {
		mListViewAdapter = listViewAdapter;
		// The list is kept by reference and refilled in place, so it must be the same List object
		// the adapter reads its rows from. Otherwise notifyDataSetChanged would redraw rows from
		// an unchanged list.
		mFilterListContactEntities = filterListContactList;
		mQuickSearchBar = quickSearchBar;
		this.isAll = isAll;
		mContactController = new ContactController();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 通过控制器调用搜索功能，每次都在本模式当前的全部列表中查找，所有监听给出同一结果
		List<ContactEntity> contactEntities = mContactController
				.searchContact(s.toString(), isAll ? mContactController.getAllFilterListContactEntitiesNoDuplicate()
						: mContactController.getFilterListContactEntitiesNoDuplicate());

		// 刷新快速查找字母列表
		mQuickSearchBar.setListSearchMap(mContactController.getSearchMap(isAll));

		// 刷新联系人列表
		mFilterListContactEntities.clear();
		mFilterListContactEntities.addAll(contactEntities);
		mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
