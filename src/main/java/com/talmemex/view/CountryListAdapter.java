/*
 * Binds a mixed list of index rows and country rows to a ListView, inflating one layout per row
 * and showing or hiding its three text views by row kind. Index rows are reported as view type 1
 * and cannot be clicked, and country rows are type 0. The locale string given to the constructor
 * picks which country name is preferred, with a fallback to the other name when the preferred one
 * is null.
 */
package com.talmemex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelio.my_library.bean.Country;
import com.quamelio.my_library.bean.CountryEntity;
import com.quamelio.my_library.util.country.CountryIndexEntity;
import com.talmemex.R;

import java.util.List;

/**
 * 国家列表：国家行（名字和 +国家代码）和索引字母行。
 * 当前地区为 CN 时显示中文名，否则显示英文名。索引行不可点。
 */
public class CountryListAdapter extends BaseAdapter {

	private List<CountryEntity> mCountryEntities;
	private Context mContext;
	/** 当前地区，例如 CN */
	private String mLocaleCountry;

	public CountryListAdapter(List<CountryEntity> countryEntities, Context context, String localeCountry) {
		mCountryEntities = countryEntities;
		mContext = context;
		mLocaleCountry = localeCountry;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem, getItemViewType and getView index the list
		// directly, so they rely on ListView only asking for positions below this count.
		return mCountryEntities == null ? 0 : mCountryEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mCountryEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 and 1), so ListView keeps separate
		// recycle pools and never hands an index row's view to a country row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mCountryEntities.get(position).getType() == CountryEntity.COUNTRY_TYPE_INDEX ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each position; that is how index rows
		// are made unclickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The view type comes from getType(), while getView picks the row's look by instanceof
		// CountryIndexEntity.
		return getItemViewType(position) == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.country_listitem, parent, false);
			holder = new ViewHolder();
			holder.tv_indexword = (TextView) convertView.findViewById(R.id.tv_indexword);
			holder.tv_countryname = (TextView) convertView.findViewById(R.id.tv_countryname);
			holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets the visibility of all three views, because a recycled view may have
		// last shown the other kind of row.
		CountryEntity entity = mCountryEntities.get(position);
		if (entity instanceof CountryIndexEntity) {
			// 索引行
			holder.tv_indexword.setVisibility(View.VISIBLE);
			holder.tv_countryname.setVisibility(View.GONE);
			holder.tv_code.setVisibility(View.GONE);
			holder.tv_indexword.setText(((CountryIndexEntity) entity).getIndexName());
		} else {
			Country country = (Country) entity;
			holder.tv_indexword.setVisibility(View.GONE);
			holder.tv_countryname.setVisibility(View.VISIBLE);
			holder.tv_code.setVisibility(View.VISIBLE);
			// With locale "CN" the Chinese name is used, and with any other value, for example
			// "US", the English name. If the chosen name is null, the Chinese name is tried, then
			// the English one; if both are null the text is set to null.
			String name = "CN".equals(mLocaleCountry) ? country.getCnName() : country.getEnName();
			if (name == null) {
				name = country.getCnName() == null ? country.getEnName() : country.getCnName();
			}
			holder.tv_countryname.setText(name);
			// Code 86 is shown as "+86".
			holder.tv_code.setText("+" + country.getCode());
		}
		return convertView;
	}

	/**
	 * Caches the three text views of one inflated row.
	 */
	static class ViewHolder {
		TextView tv_indexword;
		TextView tv_countryname;
		TextView tv_code;
	}
}
