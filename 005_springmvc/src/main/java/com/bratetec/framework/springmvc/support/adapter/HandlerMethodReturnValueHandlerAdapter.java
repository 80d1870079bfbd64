/*
 * Wraps Spring's return-value-handler composite so that handling of each handler method's return
 * value is bracketed by advice callbacks. The constructor keeps the advices and registers the
 * delegate handlers. handleReturnValue runs every before hook in list order, lets the inherited
 * composite pick a handler, then runs every after hook.
 */
package com.bratetec.framework.springmvc.support.adapter;

import java.util.List;

import org.springframework.core.MethodParameter;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.HandlerMethodReturnValueHandlerComposite;
import org.springframework.web.method.support.ModelAndViewContainer;

public class HandlerMethodReturnValueHandlerAdapter extends
		HandlerMethodReturnValueHandlerComposite {

	private List<? extends HandlerMethodReturnValueHandlerAdvice> advices;

	public HandlerMethodReturnValueHandlerAdapter(
			List<? extends HandlerMethodReturnValueHandler> handlers,
			List<? extends HandlerMethodReturnValueHandlerAdvice> advices) {
		this.advices = advices;
		this.addHandlers(handlers);
	}
	
	@Override
	public void handleReturnValue(Object returnValue,
			MethodParameter returnType, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest) throws Exception {
		for (HandlerMethodReturnValueHandlerAdvice advice : advices) {
			advice.beforeHandleReturnValue(returnValue,returnType, mavContainer, webRequest);
		}
		// The after hooks get the same return value the before hooks saw, and they are skipped
		// when this throws.
		super.handleReturnValue(returnValue,returnType, mavContainer, webRequest);
		for (HandlerMethodReturnValueHandlerAdvice advice : advices) {
			advice.afterHandleReturnValue(returnValue, returnType, mavContainer, webRequest);
		}
	}
}
