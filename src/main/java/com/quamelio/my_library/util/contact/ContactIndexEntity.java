/*
 * A ContactEntity whose type is fixed to CONTACT_TYPE_INDEX when constructed, carrying one extra
 * index name string.
 */
package com.quamelio.my_library.util.contact;

import com.quamelio.my_library.bean.ContactEntity;

public class ContactIndexEntity extends ContactEntity {
	private String indexName;

	public ContactIndexEntity() {
		setType(CONTACT_TYPE_INDEX);
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

}
