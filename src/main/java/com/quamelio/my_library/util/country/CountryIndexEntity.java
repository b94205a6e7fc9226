/*
 * A CountryEntity subtype whose constructor tags it with the index type and which also carries an
 * index name.
 */
package com.quamelio.my_library.util.country;

import com.quamelio.my_library.bean.CountryEntity;

public class CountryIndexEntity extends CountryEntity {
    private String indexName;

    public CountryIndexEntity() {
        setType(COUNTRY_TYPE_INDEX);
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }
}
