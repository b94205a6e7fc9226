/*
 * Contract for reading a country list from an input stream and turning a country list back into
 * text.
 */
package com.quamelio.my_library.util.country;

import com.quamelio.my_library.bean.Country;

import java.io.InputStream;
import java.util.List;

public interface CountryParser {
    public List<Country> parse(InputStream is) throws Exception;
    public String serialize(List<Country> countryList) throws Exception;
}
