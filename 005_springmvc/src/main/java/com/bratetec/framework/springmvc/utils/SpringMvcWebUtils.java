/*
 * Gives code outside controller signatures the servlet request bound to the current thread.
 */
package com.bratetec.framework.springmvc.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Spring MVC Web工具
 */
public class SpringMvcWebUtils {

	/**
	 * 当前线程正在处理的请求
	 */
	public static HttpServletRequest getRequest() {
		// currentRequestAttributes throws IllegalStateException when no request is bound to the
		// thread; the cast assumes servlet-based attributes.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}
}
