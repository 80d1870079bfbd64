/*
 * Formats and parses dates through commons-lang3; toDate tries a fixed list of common patterns in
 * order and returns the first match.
 */
package com.bratetec.framework.commons;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 日期工具
 */
public class CesDateUtils {

	/**
	 * toDate 认识的日期格式
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd" };

	public static String toString(Date date, String pattern) {
		return DateFormatUtils.format(date, pattern);
	}

	public static Date parseDate(String text, String... patterns) throws ParseException {
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over, and throws ParseException when no pattern matches.
		return DateUtils.parseDateStrictly(text, patterns);
	}

	/**
	 * 按常用的日期及日期时间格式解析，空文本为null
	 */
	public static Date toDate(String text) throws ParseException {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		// Surrounding spaces are removed before matching, so padded input still fits the patterns.
		return parseDate(text.trim(), PATTERNS);
	}
}
