/*
 * Collects the request parameters whose names start with a prefix and strips the prefix from the
 * keys, via Spring's WebUtils; a parameter with several values comes back as a String array, one
 * with a single value as a String.
 */
package com.bratetec.framework.commons;

import java.util.Map;

import javax.servlet.ServletRequest;

import org.springframework.web.util.WebUtils;

/**
 * Web工具
 */
public class CesWebUtils {

	/**
	 * 取以prefix开头的请求参数，键名去掉prefix
	 */
	public static Map<String, Object> getParametersStartingWith(ServletRequest request, String prefix) {
		return WebUtils.getParametersStartingWith(request, prefix);
	}
}
