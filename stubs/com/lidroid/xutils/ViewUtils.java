package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 替身：外部工具库（com.lidroid.xutils）的视图注入，只有本应用调用的 inject(Activity)。
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * 给 activity 中每个带 @ViewInject(id) 的字段赋 findViewById(id) 的结果（含父类中声明的字段）
	 */
	public static void inject(Activity activity) {
		// Only @ViewInject fields are filled; event annotations such as @OnClick, which the
		// library's inject also wires up, are ignored here.
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(activity, activity.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
