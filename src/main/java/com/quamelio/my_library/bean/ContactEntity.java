/*
 * Base type of contact list rows, holding only a row type: 0 for a contact row and 1 for an
 * index-letter row.
 */
package com.quamelio.my_library.bean;

/**
 * 
 * @ClassName: ContactEntity
 * @Description: 联系人列表行的基类（与CountryEntity相同）
 */
public class ContactEntity {

	/**
	 * type的取值：0为联系人行（默认），1为索引字母行（ContactIndexEntity）
	 */
	public static final int CONTACT_TYPE_PERSON = 0;
	public static final int CONTACT_TYPE_INDEX = 1;

	/** 分类id */
	private int type;

	/** 获取类型 */
	public int getType() {
		return type;
	}

	/** 设置类型 */
	protected void setType(int contactType) {
		// Protected, so only subclasses and classes in this package can set the row type. A new
		// row keeps the default of 0, which is a contact row.
		this.type = contactType;
	}

}
