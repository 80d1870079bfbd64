/*
 * Callback contract used by the return-value-handler adapter, called with the controller method's
 * return value and its return type before and after the delegated handler processes it.
 */
package com.bratetec.framework.springmvc.support.adapter;

import org.springframework.core.MethodParameter;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;

public interface HandlerMethodReturnValueHandlerAdvice {
	
	public void beforeHandleReturnValue(Object returnValue,
			MethodParameter returnType, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest);

	
	public void afterHandleReturnValue(Object returnValue,
			MethodParameter returnType, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest);

}
