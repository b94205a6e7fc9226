/*
 * Tags an entry as a country row or an index row; setType is protected, so only subclasses and
 * package classes change it.
 */
package com.quamelio.my_library.bean;

/**
 * 
 * @ClassName: CountryEntity
 * @Description: 国家bean
 */
public class CountryEntity {

	public static final int COUNTRY_TYPE_COUNTRY = 0;
	public static final int COUNTRY_TYPE_INDEX = 1;

	/** 分类id */
	private int type;

	/** 获取类型 */
	public int getType() {
		return type;
	}

	/** 设置类型 */
	protected void setType(int type) {
		this.type = type;
	}

}
