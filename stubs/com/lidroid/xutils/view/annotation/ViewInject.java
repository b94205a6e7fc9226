package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 替身：外部工具库（com.lidroid.xutils）的视图注入注解。
 * 标在 Activity 的字段上，值为控件 id；ViewUtils.inject 按它给字段赋值。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/** 控件 id */
	int value();
}
