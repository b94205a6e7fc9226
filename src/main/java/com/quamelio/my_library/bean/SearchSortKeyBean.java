/*
 * Search keys for a name, built by PinYinUtil. The two lists run in parallel, one entry per
 * section: each list holds the same number of entries, and the nth initial belongs to the nth full
 * spelling. The controllers use the joined strings for substring matching and sorting.
 */
package com.quamelio.my_library.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: SearchSortKeyBean
 * @Description: 名字的拼音检索键，由PinYinUtil生成。每个汉字、每个连续的字母或数字串算一节
 */
public class SearchSortKeyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 每节的首字母（大写），例如“张三”为[Z, S] */
	private List<Character> shortPinYinArray = new ArrayList<Character>();

	/** 每节的全拼（大写），例如“张三”为[ZHANG, SAN] */
	private List<String> fullPinYinArray = new ArrayList<String>();

	public List<Character> getShortPinYinArray() {
		return shortPinYinArray;
	}

	public List<String> getFullPinYinArray() {
		return fullPinYinArray;
	}

	/** 首字母连成的串，例如“ZS” */
	public String getShortPinYin() {
		// Joins the initials in section order, for example [Z, S] gives ZS. Empty lists give an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (Character c : shortPinYinArray) {
			sb.append(c);
		}
		return sb.toString();
	}

	/** 全拼连成的串，例如“ZHANGSAN” */
	public String getFullPinYin() {
		// Joins the full spellings with no separator. This joined string is the sort key in both
		// controllers.
		StringBuilder sb = new StringBuilder();
		for (String s : fullPinYinArray) {
			sb.append(s);
		}
		return sb.toString();
	}

}
