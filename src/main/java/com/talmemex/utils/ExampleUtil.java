/*
 * Holds one static string helper that treats blank text as empty.
 */
package com.talmemex.utils;

/**
 * 常用的小工具
 */
public class ExampleUtil {

	/**
	 * 字符串是否为空：null、空串或只有空白字符时为true
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
