/*
 * Country row for the country picker: calling code, English and Chinese names, an index letter and
 * pinyin keys. CountryController sorts these rows by typeName and the pinyin, inserts index rows,
 * and matches search text against the names, the pinyin and the code.
 */
package com.quamelio.my_library.bean;

/**
 * 
 * @ClassName: Country
 * @Description: 国家（国家代码、英文名、中文名），由PullCountryParser从countrycode.xml读出
 */
public class Country extends CountryEntity {

	/** 国家代码，例如86 */
	private int code;

	/**
	 * When there are no pinyin keys, CountryController sorts by this name in upper case.
	 */
	private String enName;

	private String cnName;

	/** 索引字母A–Z或#（取自中文名的拼音） */
	private String typeName;

	/**
	 * Full pinyin is the sort key inside one index letter. Both the full and the initials forms
	 * are matched during search.
	 */
	private SearchSortKeyBean searchSortKeyBean;

	/**
	 * The row type stays at 0, so every instance is a country row and not an index row.
	 */
	public Country() {
		super();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public SearchSortKeyBean getSearchSortKeyBean() {
		return searchSortKeyBean;
	}

	public void setSearchSortKeyBean(SearchSortKeyBean searchSortKeyBean) {
		this.searchSortKeyBean = searchSortKeyBean;
	}

}
