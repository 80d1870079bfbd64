/*
 * Copies properties with matching names from source to target through Spring's
 * BeanUtils.copyProperties, overwriting the target's values.
 */
package com.bratetec.framework.commons;

import org.springframework.beans.BeanUtils;

/**
 * Bean工具
 */
public class CesBeanUtils {

	/**
	 * 复制同名属性
	 */
	public static void copy(Object source, Object target) {
		BeanUtils.copyProperties(source, target);
	}
}
