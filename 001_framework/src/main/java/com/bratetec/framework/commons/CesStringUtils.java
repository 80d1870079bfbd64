/*
 * String helpers for trimming an array of strings and for converting camel-case names to
 * underscore or hyphen style.
 */
package com.bratetec.framework.commons;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class CesStringUtils {

	/**
	 * 命名风格
	 */
	public enum NameStyle {
		/** 原样 */
		normal,
		/** 驼峰转下划线：userName → user_name */
		camelhumpUnderLine,
		/** 驼峰转中划线：userName → user-name */
		camelhumpLine
	}

	/**
	 * 去掉每项首尾空白，并去掉空项
	 */
	public static String[] trim(String[] strs) {
		// Null and blank entries are dropped, so the result can be shorter than the input; a null
		// array throws NullPointerException.
		List<String> list = new ArrayList<String>();
		for (String str : strs) {
			if (StringUtils.isNotBlank(str)) {
				list.add(str.trim());
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 按命名风格转换名称
	 */
	public static String convertByStyle(String str, NameStyle style) {
		// A null style throws NullPointerException at the switch; normal returns the string
		// unchanged.
		switch (style) {
		case camelhumpUnderLine:
			return camelhump(str, '_');
		case camelhumpLine:
			return camelhump(str, '-');
		default:
			return str;
		}
	}

	/**
	 * Each uppercase letter becomes lowercase and is preceded by the separator unless it is the
	 * first character: userName gives user_name, and URL gives u_r_l.
	 */
	private static String camelhump(String str, char separator) {
		StringBuilder sb = new StringBuilder(str.length() + 8);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isUpperCase(c)) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
