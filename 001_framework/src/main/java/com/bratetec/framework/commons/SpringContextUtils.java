/*
 * Keeps the Spring ApplicationContext in a static field when the container calls
 * setApplicationContext, so objects created outside Spring, such as Quartz jobs and lock handlers,
 * can look up beans.
 */
package com.bratetec.framework.commons;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有Spring容器，供非Spring管理的对象取得Bean
 */
public class SpringContextUtils implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// The field is static, so all instances share one context; lookups made before this call
		// see null.
		applicationContext = context;
	}

	/**
	 * 按名称取得Bean，没有该名称的Bean时返回null
	 */
	public static Object getBean(String name) {
		if (applicationContext == null || !applicationContext.containsBean(name)) {
			return null;
		}
		return applicationContext.getBean(name);
	}

	/**
	 * 按类型取得唯一的Bean
	 */
	public static <T> T getBean(Class<T> type) {
		// Unlike the by-name lookup, this has no check for a missing context, and it throws when
		// no bean or several beans match the type.
		return applicationContext.getBean(type);
	}
}
