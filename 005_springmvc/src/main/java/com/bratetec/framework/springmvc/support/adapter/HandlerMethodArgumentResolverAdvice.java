/*
 * Callback contract invoked by the argument-resolver adapter around each argument resolution: the
 * before hook gets the same four inputs the resolver sees, and the after hook also receives the
 * resolved value as its first argument.
 */
package com.bratetec.framework.springmvc.support.adapter;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;

public interface HandlerMethodArgumentResolverAdvice {

	public void beforeResolveArgument(MethodParameter parameter,
			ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
			WebDataBinderFactory binderFactory);
	
	public void afterResolveArgument(Object returnValue, MethodParameter parameter,
			ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
			WebDataBinderFactory binderFactory);
	
}
