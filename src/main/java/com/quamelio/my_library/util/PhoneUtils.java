package com.quamelio.my_library.util;

/**
 * @ClassName: PhoneUtils
 * @Description: 判断号码工具类（呼叫页面持有一个实例）
 */
public class PhoneUtils {

	public PhoneUtils() {
	}
}
