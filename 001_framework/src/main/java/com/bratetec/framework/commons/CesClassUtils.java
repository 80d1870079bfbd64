/*
 * Reads and writes fields by name through reflection. The lookup searches the target's class and
 * its superclasses and makes private fields accessible before access.
 */
package com.bratetec.framework.commons;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

/**
 * 类反射工具
 */
public class CesClassUtils {

	/**
	 * 读取字段值（含父类的私有字段）
	 */
	public static Object getField(Object target, String name) {
		Field field = findField(target, name);
		return ReflectionUtils.getField(field, target);
	}

	/**
	 * 设置字段值（含父类的私有字段）
	 */
	public static void setField(Object target, String name, Object value) {
		Field field = findField(target, name);
		ReflectionUtils.setField(field, target, value);
	}

	/**
	 * Throws IllegalArgumentException naming the class when no field matches, so callers never
	 * receive a null Field; the target itself must not be null.
	 */
	private static Field findField(Object target, String name) {
		Field field = ReflectionUtils.findField(target.getClass(), name);
		if (field == null) {
			throw new IllegalArgumentException(target.getClass() + "中没有字段：" + name);
		}
		ReflectionUtils.makeAccessible(field);
		return field;
	}
}
