/*
 * Turns request parameters of the form operator_property=value into SearchFilter objects, each
 * holding a property name, an Operator and the raw value. parse keeps parameter order, skips blank
 * values and rejects malformed keys. toString renders the Chinese description that
 * Searchable.toStringCN joins for logs.
 */
package com.bratetec.framework.base.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询条件：请求参数 search_操作符_属性名=值
 */
public class SearchFilter {

	/**
	 * 查询参数的前缀
	 */
	public static final String searchPre = "search_";

	public enum Operator {
		EQ("等于"), LIKE("包含"), GT("大于"), LT("小于"), GTE("大于等于"), LTE("小于等于");

		/**
		 * Chinese label for the operator, printed by toString between the field name and the
		 * value.
		 */
		private final String textCN;

		Operator(String textCN) {
			this.textCN = textCN;
		}

		public String getTextCN() {
			return textCN;
		}
	}

	private final String fieldName;
	private final Object value;
	private final Operator operator;

	public SearchFilter(String fieldName, Operator operator, Object value) {
		this.fieldName = fieldName;
		this.value = value;
		this.operator = operator;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Object getValue() {
		return value;
	}

	public Operator getOperator() {
		return operator;
	}

	/**
	 * 解析去掉前缀后的查询参数，键为 操作符_属性名（如 LIKE_name），空值忽略
	 */
	public static Map<String, SearchFilter> parse(Map<String, Object> searchParams) {
		Map<String, SearchFilter> filters = new LinkedHashMap<String, SearchFilter>();
		for (Map.Entry<String, Object> entry : searchParams.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			// A value whose text is blank, such as an empty form field, is dropped rather than
			// turned into a condition on an empty value.
			if (value == null || StringUtils.isBlank(value.toString())) {
				continue;
			}
			// Splits on the first underscore only, so LIKE_user_name gives operator LIKE and
			// property user_name; a key without an underscore yields one element and is rejected
			// below.
			String[] names = StringUtils.split(key, "_", 2);
			Operator operator = null;
			try {
				// valueOf is case sensitive and throws for unknown names; the catch leaves
				// operator null, so both failure cases reach the single error below.
				operator = Operator.valueOf(names[0]);
			} catch (RuntimeException e) {
				// 下面统一报错
			}
			if (operator == null || names.length != 2) {
				throw new IllegalArgumentException(key + " 不是合法的查询参数名，应为 操作符_属性名，操作符为EQ、LIKE、GT、LT、GTE、LTE之一");
			}
			// The full key, such as LIKE_name, stays the map key, so each operator and property
			// pair appears once.
			filters.put(key, new SearchFilter(names[1], operator, value));
		}
		return filters;
	}

	@Override
	public String toString() {
		return fieldName + " " + operator.getTextCN() + " " + value;
	}
}
