/*
 * Wraps the filters parsed from one request's search parameters, keyed by operator_property in
 * parameter order, and renders them as a Chinese summary for logs.
 */
package com.bratetec.framework.base.utils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 一次请求的查询条件
 */
public class Searchable {

	private final Map<String, SearchFilter> filters;

	/**
	 * @param searchParams 去掉前缀 search_ 后的查询参数
	 */
	public Searchable(Map<String, Object> searchParams) {
		this.filters = SearchFilter.parse(searchParams);
	}

	public Map<String, SearchFilter> getFilters() {
		return filters;
	}

	/**
	 * 中文描述，用于操作日志
	 */
	public String toStringCN() {
		// Filters are joined with a Chinese comma using SearchFilter.toString; an empty map gives
		// the text 无.
		return filters.isEmpty() ? "无" : StringUtils.join(filters.values(), "，");
	}
}
