/*
 * Lets the user pick a country from a searchable list and returns the choice to the caller.
 * initView loads the countries from the shared cache, or from the bundled countrycode.xml as a
 * fallback, builds a CountryController from them, and fills the ListView and the QuickSearchBar
 * index. Typing in the search box is handled by a CountrySerarchWatcher that refills the same
 * countryEntities list the activity holds, so onItemClick positions refer to the rows currently
 * filtered. A tapped row is returned as result code 20 with "code" and "name" extras, and the back
 * icon and cancel text only finish the screen.
 */
package com.talmemex.activity.logic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.my_library.bean.Country;
import com.quamelio.my_library.bean.CountryEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.ActivityUtil;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.country.CountryController;
import com.quamelio.my_library.util.country.PullCountryParser;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.view.CountryListAdapter;
import com.talmemex.view.QuickSearchBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CountryChooseActivity extends MyBaseActivty implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = CountryChooseActivity.class.getName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_country_choose);
		super.onCreate(savedInstanceState);
	}
	private TextView tv_title, tv_cancel;
	private CountryListAdapter adapter;
	CountryController controller;
	private List<Country> countries;
	private List<CountryEntity> countryEntities;
	private ListView lv_country;
	private QuickSearchBar mQuickSearchBar;
	private EditText et_search;
	private ImageView iv_back;
	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_cancel = (TextView) findViewById(R.id.tv_back_content);
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		lv_country = (ListView) findViewById(R.id.lv_country);
		et_search = (EditText) findViewById(R.id.et_country_search);
		mQuickSearchBar = (QuickSearchBar) findViewById(R.id.qsb_contact);

		countries = MyFrameworkParams.getInstance().getCountryBeans();
		// 如果未在主界面读取本地国家列表，则尝试现场读取
		if (countries == null || countries.size() <= 0) {
			// If parsing fails, the error is only logged and countries keeps its earlier null or
			// empty value, which is still stored and passed to the controller below.
			try (InputStream is = getAssets().open("countrycode.xml")) {
				PullCountryParser countryParser = new PullCountryParser();
				countries = countryParser.parse(is);
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage() + e);
			}
		}
		ActivityUtil au = new ActivityUtil();
		// 保存读取到的国家数据
		MyFrameworkParams.getInstance().setCountryBeans(countries);
		// 将读取到的国家数据生成过滤国家控制器
		controller = new CountryController(countries);

		// 初始化标题栏
		tv_title.setText(R.string.choose_country);
		iv_back.setImageResource(R.drawable.iv_back);
		tv_cancel.setText(R.string.cancel);

		// 给视图控件添加监听器
		tv_cancel.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		// The list object is created once and then cleared and refilled rather than replaced,
		// because the search watcher keeps this same reference and rewrites it in place.
		if (countryEntities == null) {
			countryEntities = new ArrayList<CountryEntity>();
		}

		countryEntities.clear();
		countryEntities.addAll(controller.getFilterListCounctryEntities());
		adapter = new CountryListAdapter(countryEntities, this,au.language(this));
		lv_country.setAdapter(adapter);
		mQuickSearchBar.setListView(lv_country);
		lv_country.setOnItemClickListener(this);
		// The watcher gets the adapter, the displayed list and the full country list, so it can
		// re-filter and refresh the view without going through the activity.
		et_search.addTextChangedListener(new CountrySerarchWatcher(adapter, countryEntities, mQuickSearchBar, countries));
		mQuickSearchBar.setListSearchMap(controller.getSearchMap());
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CountryEntity countryEntity = countryEntities.get(position);
		// Each entry is cast to Country to read its code and Chinese name; the code is turned into
		// a string by appending "".
		Country country = (Country) countryEntity;
		
		String code = country.getCode() + "";
		String name = country.getCnName();
		Intent data = new Intent();
		data.putExtra("code", code);
		data.putExtra("name", name);
		Logger.v(TAG, "code:" + code + "\nname:" + name);
		// Result code 20 is what the caller checks to read the chosen country from the extras.
		this.setResult(20, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
		case R.id.tv_back_content:
			finish();
			break;
		default:
			break;
		}
	}

}
