/*
 * Wraps Spring's argument-resolver composite so every argument resolution is bracketed by
 * callbacks from a list of advices. The constructor stores the advices and registers the delegate
 * resolvers. resolveArgument then calls each advice's before hook, lets the inherited composite
 * pick a resolver and produce the value, and passes that value to each advice's after hook in the
 * same list order.
 */
package com.bratetec.framework.springmvc.support.adapter;

import java.util.List;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.HandlerMethodArgumentResolverComposite;
import org.springframework.web.method.support.ModelAndViewContainer;

public class HandlerMethodArgumentResolverAdapter extends HandlerMethodArgumentResolverComposite {

	private List<? extends HandlerMethodArgumentResolverAdvice> advices;
	
	public HandlerMethodArgumentResolverAdapter(List<? extends HandlerMethodArgumentResolver> resolvers, 
			List<? extends HandlerMethodArgumentResolverAdvice> advices) {
		this.advices = advices;
		this.addResolvers(resolvers);
	}

	@Override
	public Object resolveArgument(MethodParameter parameter,
			ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
			WebDataBinderFactory binderFactory) throws Exception {
		for (HandlerMethodArgumentResolverAdvice advice : advices) {
			advice.beforeResolveArgument(parameter, mavContainer, webRequest, binderFactory);
		}
		// If no resolver succeeds and this throws, no after hook runs for this parameter.
		Object obj = super.resolveArgument(parameter, mavContainer, webRequest, binderFactory);
		for(HandlerMethodArgumentResolverAdvice advice : advices ) {
			advice.afterResolveArgument(obj,parameter, mavContainer, webRequest, binderFactory);
		}
		return obj;
	}
	
	

}
