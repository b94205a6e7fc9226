/*
 * Serializable bean for one phone number from the address book. It holds the contact's ids, name,
 * number, location, photo and registration flag. It also carries search-only data: the pinyin keys
 * in SearchSortKeyBean and highlighted copies of the name, number and pinyin for showing matches.
 * ContactController sorts and merges these rows by typeName, the pinyin keys and the ids.
 */
package com.quamelio.my_library.bean;

import java.io.Serializable;

/**
 * 
 * @ClassName: ContactPersonEntity
 * @Description: 联系人bean（通讯录中的一个号码）
 */
public class ContactPersonEntity extends ContactEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 联系人查询键（lookup key） */
	private String _id;

	/** 索引字母A–Z或# */
	private String typeName;

	/** 号码归属地 */
	private String location;

	/**
	 * Plain name. The show* fields hold the highlighted copy used while searching.
	 */
	private String displayName;

	/**
	 * One number per bean. ContactController merges beans that share an id into a single row with
	 * several numbers.
	 */
	private String phoneNumber;

	/** 搜索时高亮显示的名字 */
	private String showDisplayName;

	/** 搜索时高亮显示的号码 */
	private String showPhoneNumber;

	/** 搜索时高亮显示的拼音 */
	private String showSortPinYin;

	/**
	 * Pinyin keys of the name. Controllers sort by its full pinyin and match search text against
	 * both the full and the initials form. When it is null, sorting falls back to the upper-cased
	 * name.
	 */
	private SearchSortKeyBean searchSortKeyBean;

	/** 头像（JPEG） */
	private byte[] contactPhoto;

	/** 是否已注册 */
	private boolean regist;

	/** 通讯录中的contact_id */
	private String contactId;

	/** 服务器上的头像地址 */
	private String photoUrl;

	/**
	 * The row type is left at the default of 0, so every instance is a contact row.
	 */
	public ContactPersonEntity() {
		super();
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getShowDisplayName() {
		return showDisplayName;
	}

	public void setShowDisplayName(String showDisplayName) {
		this.showDisplayName = showDisplayName;
	}

	public String getShowPhoneNumber() {
		return showPhoneNumber;
	}

	public void setShowPhoneNumber(String showPhoneNumber) {
		this.showPhoneNumber = showPhoneNumber;
	}

	public String getShowSortPinYin() {
		return showSortPinYin;
	}

	public void setShowSortPinYin(String showSortPinYin) {
		this.showSortPinYin = showSortPinYin;
	}

	public SearchSortKeyBean getSearchSortKeyBean() {
		return searchSortKeyBean;
	}

	public void setSearchSortKeyBean(SearchSortKeyBean searchSortKeyBean) {
		this.searchSortKeyBean = searchSortKeyBean;
	}

	public byte[] getContactPhoto() {
		return contactPhoto;
	}

	/**
	 * Keeps the caller's array as it is, without copying. Changes the caller makes to that array
	 * later will show here.
	 */
	public void setContactPhoto(byte[] contactPhoto) {
		this.contactPhoto = contactPhoto;
	}

	public boolean isRegist() {
		return regist;
	}

	public void setRegist(boolean regist) {
		this.regist = regist;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		// Used as the second merge key in ContactController when the lookup key is empty.
		this.contactId = contactId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

}
