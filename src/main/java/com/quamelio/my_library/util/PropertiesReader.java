/*
 * Reads key-value settings from the project.properties file in the app's assets, returning either
 * one value or all of them as a map. Both methods reopen and parse the file on every call and turn
 * a read failure into an unchecked RuntimeException.
 */
package com.quamelio.my_library.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取project.properties配置文件
 */
public class PropertiesReader {

	public static String readProperty(Context context, String name) {
		try {
			Properties properties = new Properties();
			InputStream in = context.getAssets().open("project.properties");
			// The inner finally closes the asset stream even when load throws, before the
			// IOException reaches the outer catch.
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			// A missing key returns null.
			return properties.getProperty(name);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("加载callda_config.properties配置文件失败");
		}
	}

	/**
	 * 获取全部配置的参数
	 * 
	 * @return
	 */
	public static Map<String, String> readAllProperties(Context context) {
		Map<String, String> proMap = new HashMap<String, String>();
		try {
			Properties properties = new Properties();
			InputStream in = context.getAssets().open("project.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			Enumeration<?> keys = properties.propertyNames();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = properties.getProperty(key);
				proMap.put(key, value);
			}
			return proMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("加载callda_config.properties配置文件失败");
		}
	}
}
