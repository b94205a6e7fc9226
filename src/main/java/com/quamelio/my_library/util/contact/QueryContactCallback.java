/*
 * Receives the contact list built by QueryContacts once its asynchronous phone query finishes.
 */
package com.quamelio.my_library.util.contact;

import com.quamelio.my_library.bean.ContactPersonEntity;

import java.util.List;

public interface QueryContactCallback {
	public void queryCompleted(List<ContactPersonEntity> contactPersonEntities);
}
