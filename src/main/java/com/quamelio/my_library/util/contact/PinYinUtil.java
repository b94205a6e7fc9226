/*
 * Builds the pinyin search keys for a name using pinyin4j. Consecutive ASCII letters and digits
 * form one section. Each character that pinyin4j can spell forms its own section. Every other
 * character only ends the current section. A shared output format gives upper-case spellings with
 * no tones and writes ü as V.
 */
package com.quamelio.my_library.util.contact;

import com.quamelio.my_library.bean.SearchSortKeyBean;
import com.quamelio.my_library.util.Logger;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * @ClassName: PinYinUtil
 * @Description: 汉字转拼音（大写、不带声调，ü写作V），多音字取第一个读音
 */
public class PinYinUtil {

	/**
	 * Set up once in the static block and shared by every call.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 生成名字的拼音检索键：每个汉字为一节；连续的字母或数字为一节（字母转大写）；其他字符（空格、标点等）只作分隔。
	 * 例如“张三abc”得到首字母[Z, S, A]、全拼[ZHANG, SAN, ABC]
	 */
	public static SearchSortKeyBean converterPinYinToSearchBean(String name) {
		SearchSortKeyBean bean = new SearchSortKeyBean();
		StringBuilder word = new StringBuilder();
		// A null name throws NullPointerException here. An empty name gives a bean with empty
		// lists.
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// The c < 128 test keeps non-ASCII letters out of the ASCII run, so Chinese characters
			// go to toPinyin instead.
			if (c < 128 && Character.isLetterOrDigit(c)) {
				word.append(c);
				continue;
			}
			// Ends any pending ASCII section before handling this character, so the sections stay
			// in the order they appear in the name.
			addWord(bean, word);
			String pinyin = toPinyin(c);
			// Characters with no spelling, such as spaces and punctuation, add nothing and only
			// split sections. For example, "a1 b" gives the full keys [A1, B] and the initials [A,
			// B].
			if (pinyin != null) {
				bean.getShortPinYinArray().add(pinyin.charAt(0));
				bean.getFullPinYinArray().add(pinyin);
			}
		}
		// Adds a trailing ASCII run that no other character followed.
		addWord(bean, word);
		return bean;
	}

	private static void addWord(SearchSortKeyBean bean, StringBuilder word) {
		if (word.length() > 0) {
			// Locale.US keeps the upper-casing stable on every device locale.
			String w = word.toString().toUpperCase(Locale.US);
			bean.getShortPinYinArray().add(w.charAt(0));
			bean.getFullPinYinArray().add(w);
			word.setLength(0);
		}
	}

	/** 汉字的拼音，不是汉字时为null */
	private static String toPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// Only the first reading of a character with several readings is used, and empty
			// results are treated as no spelling.
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// Logged and treated as no spelling, so the character is dropped from the keys.
			Logger.e("PinYinUtil", e.toString());
		}
		return null;
	}
}
