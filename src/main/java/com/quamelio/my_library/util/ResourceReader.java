/*
 * Resolves Android resource IDs at runtime by reflecting on the app's generated R inner class for
 * a given resource type, so library code can look resources up by name. The type constants are the
 * suffixes read expects, and readString layers a string lookup on top of read.
 */
package com.quamelio.my_library.util;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceReader {

	public static final String ID = "id";
	public static final String STRING = "string";
	public static final String LAYOUT = "layout";
	public static final String DRAWABLE = "drawable";
	public static final String ANIM = "anim";
	public static final String STYLE = "style";
	public static final String COLOR = "color";
	public static final String RAW = "raw";
	/**
	 * Builds the class name from the package name and type, e.g. type "string" gives
	 * "<package>.R$string", then reads the static field named name; any failure is logged and
	 * yields -1.
	 */
	public static int read(Context context, String type, String name) {
		int resId;
		try {
			String packageName = context.getPackageName();
			Class<?> R = Class.forName(packageName + ".R$" + type);
			Field field = R.getDeclaredField(name);
			resId = (Integer) field.get(R);
		} catch (Exception e) {
			Logger.e("ResourceReader----->read", e.toString());
			e.printStackTrace();
			resId = -1;
		}
		return resId;
	}
	
	
	/**
	 * Passes read's result straight to getString, so an unknown name hands -1 to getString.
	 */
	public static String readString(Context context, String name){
		return context.getString(read(context, STRING, name));
	}

}
