/*
 * Parses country XML with PullCountryParser, serializes it and parses it again, then checks how
 * CountryController groups the countries under index letters, builds the letter-to-row map, and
 * filters the rows by search keys.
 */
package com.quamelio.my_library.util.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quamelio.my_library.bean.Country;
import com.quamelio.my_library.bean.CountryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryTest {

	private static List<Country> parse(String xml) throws Exception {
		return new PullCountryParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void parsesSerializesAndIndexesCountries() throws Exception {
		// Parsing keeps document order, so China is at index 0.
		List<Country> countries = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Countrys>"
				+ "<Country Code=\"86\"><EnName>China</EnName><CnName>中国</CnName></Country>"
				+ "<Country Code=\"355\"><EnName>Albania</EnName><CnName>阿尔巴尼亚</CnName></Country>"
				+ "<Country Code=\"1\"><EnName>United States</EnName><CnName>美国</CnName></Country></Countrys>");
		assertEquals(3, countries.size());
		Country china = countries.get(0);
		assertEquals(86, china.getCode());
		assertEquals("China", china.getEnName());
		// The type name and short pinyin come from the Chinese name.
		assertEquals("Z", china.getTypeName());
		assertEquals("ZG", china.getSearchSortKeyBean().getShortPinYin());

		List<Country> again = parse(new PullCountryParser().serialize(countries));
		assertEquals(3, again.size());
		assertEquals(355, again.get(1).getCode());
		assertEquals("阿尔巴尼亚", again.get(1).getCnName());
		assertEquals("United States", again.get(2).getEnName());
		// A country without a Chinese name round-trips as null, not as an empty string.
		Country noCnName = parse(new PullCountryParser().serialize(
				parse("<Countrys><Country Code=\"7\"><EnName>Russia</EnName></Country></Countrys>"))).get(0);
		assertNull(noCnName.getCnName());

		CountryController controller = new CountryController(countries);
		List<CountryEntity> rows = controller.getFilterListCounctryEntities();
		// Three countries fall under three letters, A, M and Z, each with one index row and one
		// country row: A, Albania, M, United States, Z, China.
		assertEquals(6, rows.size());
		assertEquals("A", ((CountryIndexEntity) rows.get(0)).getIndexName());
		assertEquals(86, ((Country) rows.get(5)).getCode());
		assertEquals(Integer.valueOf(2), controller.getSearchMap().get("M"));

		// Full pinyin, pinyin initials, part of the English name in another case, one Chinese
		// character and "+code" all match China alone. The result is the Z index row followed by
		// the country row.
		for (String key : new String[] { "zhongguo", "zg", "CHI", "中", "+86" }) {
			List<CountryEntity> found = controller.searchCountry(key, rows);
			assertEquals(key, 2, found.size());
			assertEquals(key, 86, ((Country) found.get(1)).getCode());
		}
		// After a search, the map gives positions in the filtered list, where the Z index row is
		// first.
		assertEquals(Integer.valueOf(0), controller.getSearchMap().get("Z"));
	}
}
