/*
 * Sorts the country list and searches it for the country picker. Countries are grouped by index
 * letter (A to Z, then #) and ordered by full pinyin, with an index row placed before each group.
 * Every list it builds, whether the full list or a search result, replaces the stored map from
 * letter to index-row position. So getSearchMap always matches the list that was returned last.
 */
package com.quamelio.my_library.util.country;

import com.quamelio.my_library.bean.Country;
import com.quamelio.my_library.bean.CountryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @ClassName: CountryController
 * @Description: 国家列表控制器：按索引字母（A–Z、#，取自中文名拼音）和拼音排序，每个字母前插入索引行
 *               （CountryIndexEntity，type为1）；给出索引字母→索引行位置的表，并按名字、拼音或国家代码查找
 */
public class CountryController {

	private static final String INDEX_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	/**
	 * Never null after construction. It is copied before sorting, so its own order never changes.
	 */
	private List<Country> mCountries;

	/** 最近一次生成的列表的索引表 */
	private Map<String, Integer> mSearchMap = new HashMap<String, Integer>();

	public CountryController(List<Country> countries) {
		// A null list becomes an empty one, so every later call works on a list.
		mCountries = countries == null ? new ArrayList<Country>() : countries;
	}

	/** 全部国家，排好序并带索引行 */
	public List<CountryEntity> getFilterListCounctryEntities() {
		// A copy is sorted, so the caller's list keeps its order.
		return buildIndexedList(new ArrayList<Country>(mCountries));
	}

	/** 索引字母→索引行在最近一次生成的列表中的位置 */
	public Map<String, Integer> getSearchMap() {
		return mSearchMap;
	}

	/**
	 * 在source的国家行中按中文名、英文名（不分大小写）、全拼、首字母或国家代码（可带+）查找，结果重新带上索引行，
	 * 并刷新索引表；关键字为空时给出全部
	 */
	public List<CountryEntity> searchCountry(String key, List<CountryEntity> source) {
		String k = key == null ? "" : key.trim().toUpperCase(Locale.US);
		// A leading + is dropped, so +86 matches the same as 86.
		if (k.startsWith("+")) {
			k = k.substring(1);
		}
		List<Country> hits = new ArrayList<Country>();
		for (CountryEntity entity : source) {
			if (entity instanceof Country && matches((Country) entity, k)) {
				hits.add((Country) entity);
			}
		}
		return buildIndexedList(hits);
	}

	private static boolean matches(Country country, String k) {
		// The code matches by prefix. For example, the key 8 matches codes 86 and 81, and 86
		// matches only codes that begin with 86.
		if (k.length() == 0 || String.valueOf(country.getCode()).startsWith(k)) {
			return true;
		}
		// The key is already upper case. That does not change Chinese text, but a Latin part of
		// cnName must itself be upper case to match.
		if (country.getCnName() != null && country.getCnName().contains(k)) {
			return true;
		}
		if (country.getEnName() != null && country.getEnName().toUpperCase(Locale.US).contains(k)) {
			return true;
		}
		return country.getSearchSortKeyBean() != null && (country.getSearchSortKeyBean().getFullPinYin().contains(k)
				|| country.getSearchSortKeyBean().getShortPinYin().contains(k));
	}

	private static String indexOf(Country country) {
		String typeName = country.getTypeName();
		return typeName != null && typeName.length() == 1 && INDEX_LETTERS.contains(typeName) ? typeName : "#";
	}

	private static String sortKeyOf(Country country) {
		if (country.getSearchSortKeyBean() != null) {
			return country.getSearchSortKeyBean().getFullPinYin();
		}
		// Without pinyin keys, the upper-cased English name is the sort key.
		return country.getEnName() == null ? "" : country.getEnName().toUpperCase(Locale.US);
	}

	private List<CountryEntity> buildIndexedList(List<Country> countries) {
		Collections.sort(countries, new Comparator<Country>() {
			@Override
			public int compare(Country lhs, Country rhs) {
				// Groups are ordered by letter position, with # last, and then by full pinyin
				// inside a group.
				int c = INDEX_LETTERS.indexOf(indexOf(lhs)) - INDEX_LETTERS.indexOf(indexOf(rhs));
				return c != 0 ? c : sortKeyOf(lhs).compareTo(sortKeyOf(rhs));
			}
		});
		List<CountryEntity> list = new ArrayList<CountryEntity>();
		Map<String, Integer> searchMap = new HashMap<String, Integer>();
		String lastIndex = null;
		for (Country country : countries) {
			String index = indexOf(country);
			if (!index.equals(lastIndex)) {
				CountryIndexEntity indexEntity = new CountryIndexEntity();
				indexEntity.setIndexName(index);
				// The position is recorded before the add, so it is the index row's own position.
				// For example, groups A and C with one country each give {A=0, C=2}.
				searchMap.put(index, list.size());
				list.add(indexEntity);
				lastIndex = index;
			}
			list.add(country);
		}
		// Replaced after each build, so a search also changes the map for the full list.
		mSearchMap = searchMap;
		return list;
	}
}
