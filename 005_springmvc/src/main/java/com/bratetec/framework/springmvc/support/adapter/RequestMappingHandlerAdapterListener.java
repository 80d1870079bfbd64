/*
 * Installs the advice-wrapping composites into Spring MVC once the application context has
 * refreshed. Advice lists are injected through the setters. On each refresh event the listener
 * looks up every RequestMappingHandlerAdapter bean in that context. For each non-empty advice
 * list, it builds a wrapper around the adapter's current resolvers or handlers and hands it to
 * CesClassUtils.setField under the adapter's field name.
 */
package com.bratetec.framework.springmvc.support.adapter;

import com.bratetec.framework.commons.CesClassUtils;

import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

public class RequestMappingHandlerAdapterListener implements ApplicationListener<ContextRefreshedEvent> {

	private List<? extends HandlerMethodArgumentResolverAdvice> argumentResolverAdvices;
	private List<? extends HandlerMethodReturnValueHandlerAdvice> returnValueHandlerAdvices;

	public List<? extends HandlerMethodArgumentResolverAdvice> getArgumentResolverAdvices() {
		return argumentResolverAdvices;
	}


	public void setArgumentResolverAdvices(
			List<? extends HandlerMethodArgumentResolverAdvice> advices) {
		this.argumentResolverAdvices = advices;
	}

	public List<? extends HandlerMethodReturnValueHandlerAdvice> getReturnValueHandlerAdvices() {
		return returnValueHandlerAdvices;
	}

	public void setReturnValueHandlerAdvices(
			List<? extends HandlerMethodReturnValueHandlerAdvice> returnValueHandlerAdvices) {
		this.returnValueHandlerAdvices = returnValueHandlerAdvices;
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		ApplicationContext context = event.getApplicationContext();
		Map<String, RequestMappingHandlerAdapter> beans = context.getBeansOfType(RequestMappingHandlerAdapter.class);
		for(RequestMappingHandlerAdapter adapter : beans.values()) {
			// A null or empty list leaves the adapter's own resolvers untouched, so either kind of
			// advice can be configured on its own.
			if(argumentResolverAdvices != null && !argumentResolverAdvices.isEmpty()) {
				// The wrapper is built from getArgumentResolvers() and adds them in list order, so
				// the existing resolver order is kept.
				CesClassUtils.setField(adapter, "argumentResolvers", new HandlerMethodArgumentResolverAdapter(adapter.getArgumentResolvers(),argumentResolverAdvices));
			}
			if(returnValueHandlerAdvices != null && !returnValueHandlerAdvices.isEmpty()) {
				CesClassUtils.setField(adapter, "returnValueHandlers", new HandlerMethodReturnValueHandlerAdapter(adapter.getReturnValueHandlers(),returnValueHandlerAdvices));
			}
		}
	}

}
