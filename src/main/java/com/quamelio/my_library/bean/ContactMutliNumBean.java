/*
 * Contact record that extends ContactPersonEntity with a list of phone numbers, so one contact can
 * carry several numbers; the copy constructor lifts a single-number contact into this form.
 */
package com.quamelio.my_library.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ContactMutliNumBean
 * @Description: 多号码联系人bean
 */
public class ContactMutliNumBean extends ContactPersonEntity {

	private static final long serialVersionUID = 1L;

	/** 多个联系人电话 */
	private List<String> contactPhones;

	/** 空构造 */
	public ContactMutliNumBean() {
		super();
	}

	/**
	 * 根据联系人类转换为多号码联系人
	 */
	public ContactMutliNumBean(ContactPersonEntity contactPersonEntity) {
		// Only the fields set below are taken from the source; each goes through its setter.
		super();
		this.set_id(contactPersonEntity.get_id());
		this.setType(contactPersonEntity.getType());
		this.setTypeName(contactPersonEntity.getTypeName());
		this.setLocation(contactPersonEntity.getLocation());
		this.setDisplayName(contactPersonEntity.getDisplayName());
		this.setPhoneNumber(contactPersonEntity.getPhoneNumber());
		this.setShowDisplayName(contactPersonEntity.getShowDisplayName());
		this.setShowPhoneNumber(contactPersonEntity.getShowPhoneNumber());
		this.setSearchSortKeyBean(contactPersonEntity.getSearchSortKeyBean());
		this.setShowSortPinYin(contactPersonEntity.getShowSortPinYin());
		this.setContactPhoto(contactPersonEntity.getContactPhoto());
		this.setRegist(contactPersonEntity.isRegist());
		this.setContactId(contactPersonEntity.getContactId());
		this.setPhotoUrl(contactPersonEntity.getPhotoUrl());

		// The list starts with the source's one number, so a source numbered 123 gives [123]; a
		// null number gives a one-element list holding null.
		List<String> phoneNumbes = new ArrayList<String>();
		phoneNumbes.add(contactPersonEntity.getPhoneNumber());
		setContactPhones(phoneNumbes);
	}

	/**
	 * Null after the empty constructor until setContactPhones is called.
	 */
	public List<String> getContactPhones() {
		return contactPhones;
	}

	public void setContactPhones(List<String> contactPhones) {
		this.contactPhones = contactPhones;
	}

}
