package com.talmemex.activity.logic;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.BaseAdapter;

import com.quamelio.my_library.bean.Country;
import com.quamelio.my_library.bean.CountryEntity;
import com.quamelio.my_library.util.country.CountryController;
import com.talmemex.view.QuickSearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the country list as the search text changes. Each edit runs
 * CountryController.searchCountry over a snapshot of the entities taken at construction, replaces
 * the contents of the shared displayed list with the matches, updates the quick-search index and
 * notifies the adapter.
 */
public class CountrySerarchWatcher implements TextWatcher {
	private BaseAdapter mListViewAdapter;

    private List<CountryEntity> mFilterListCountryEntities;

    private QuickSearchBar mQuickSearchBar;

    private List<Country> mAllCountries;

    private List<CountryEntity> mSearchCountryEntities;

    private CountryController mCountryController;

    public CountrySerarchWatcher(BaseAdapter listViewAdapter,
                               List<CountryEntity> filterListCountryList,
                               QuickSearchBar quickSearchBar, List<Country> countries) {
        mListViewAdapter = listViewAdapter;
        mFilterListCountryEntities = filterListCountryList;
        mQuickSearchBar = quickSearchBar;
        mAllCountries = countries;
        // Copied at construction so every search starts from the full initial set rather than the
        // already-narrowed display; deleting characters therefore brings rows back.
        mSearchCountryEntities = new ArrayList<CountryEntity>();
        mSearchCountryEntities.addAll(filterListCountryList);
        // A controller separate from the activity's; its search map after each search is what the
        // quick-search bar shows.
        mCountryController = new CountryController(mAllCountries);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 通过控制器调用搜索功能
        List<CountryEntity> countryEntities = mCountryController
                .searchCountry(s.toString(), mSearchCountryEntities);

        // 刷新快速查找字母列表
        mQuickSearchBar.setListSearchMap(mCountryController.getSearchMap());

        // 刷新国家列表
        mFilterListCountryEntities.clear();
        // Refilled in place because the activity reads this same list in onItemClick, so its
        // positions must match the rows shown.
        mFilterListCountryEntities.addAll(countryEntities);
        mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
