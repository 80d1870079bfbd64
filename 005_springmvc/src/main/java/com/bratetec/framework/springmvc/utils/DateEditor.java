/*
 * Formats a Date as yyyy-MM-dd HH:mm:ss, shows null as empty text, and parses text with
 * CesDateUtils.toDate.
 */
package com.bratetec.framework.springmvc.utils;

import com.bratetec.framework.commons.CesDateUtils;

import java.beans.PropertyEditorSupport;
import java.util.Date;

/**
 * @描述 自定义日期转换类
 */
public class DateEditor extends PropertyEditorSupport {

	@Override
	public String getAsText() {
		Date value = (Date) getValue();
		return (value != null ? CesDateUtils.toString(value,"yyyy-MM-dd HH:mm:ss"): "");
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		try {
			Date date = CesDateUtils.toDate(text);
			setValue(date);
		}catch(Exception e) {
			// Any parse failure becomes IllegalArgumentException, the exception the PropertyEditor
			// contract uses for bad text.
			throw new IllegalArgumentException("错误的日期字符串！",e);
		}
	}

}
