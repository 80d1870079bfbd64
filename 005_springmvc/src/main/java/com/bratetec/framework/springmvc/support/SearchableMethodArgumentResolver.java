/*
 * Lets a controller method take a Searchable parameter filled from the current request. Spring MVC
 * calls supportsParameter first, and calls resolveArgument only when that returns true;
 * resolveArgument gathers the request parameters whose names start with the search prefix and
 * builds the Searchable from them.
 */
package com.bratetec.framework.springmvc.support;

import com.bratetec.framework.base.utils.SearchFilter;
import com.bratetec.framework.base.utils.Searchable;
import com.bratetec.framework.commons.CesWebUtils;

import javax.servlet.ServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Searchable参数解析：取请求中以 search_ 开头的参数（如 search_LIKE_name=x）<br/>
 * 作为Registerable Bean 由 MethodArgumentResolverAndReturnValueHandlerRegister 注册
 */
public class SearchableMethodArgumentResolver implements RegisterableHandlerMethodArgumentResolver {

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		// The decision rests on the declared parameter type alone; annotations and the parameter
		// name play no part.
		return Searchable.class.isAssignableFrom(parameter.getParameterType());
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		// getNativeRequest unwraps the servlet request so the servlet-based helper can read its
		// parameters, and a new Searchable is built on every call.
		return new Searchable(CesWebUtils.getParametersStartingWith(webRequest.getNativeRequest(ServletRequest.class),
				SearchFilter.searchPre));
	}
}
