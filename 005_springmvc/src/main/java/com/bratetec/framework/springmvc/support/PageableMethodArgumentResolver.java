/*
 * Builds a PageRequestOverflow for any handler parameter assignable to Pageable, from request
 * parameters for page size, page number, sort fields, sort direction and an overflow flag.
 * Parameter names and the default page size start from the field values and can be replaced by
 * setters fed from globalConfiguration; a null injected value keeps the current default. When no
 * size, number or order parameter is present, the result is page index 0 of the default size;
 * otherwise SearchHelper.buildPageRequest turns the collected values into the page request.
 */
package com.bratetec.framework.springmvc.support;

import com.bratetec.framework.base.utils.PageRequestOverflow;
import com.bratetec.framework.base.utils.SearchHelper;
import com.bratetec.framework.commons.CesStringUtils;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * <p>
 * PageableArgumentResolver
 * </p>
 * 其他参见{@link SearchHelper buildPageRequest } <br/>
 */
public class PageableMethodArgumentResolver implements HandlerMethodArgumentResolver {
	private int defaultPagesize = 20;
	private String orderParam = "P_orders";
	private String sordParam = "sord";
	private String pagenumberParam = "P_pageNumber";
	private String pagesizeParam = "P_pagesize";
	private String allowPageNumberOverflowParam = "P_allowPageNumberOverflow";

	@Value("#{globalConfiguration.defaultOrderParam}")
	public void setDefaultOrderParam(String defaultOrderParam) {
		if (defaultOrderParam == null) {
			return;
		}
		this.orderParam = defaultOrderParam;
	}

	@Value("#{globalConfiguration.defaultPagesize}")
	public void setDefaultPagesize(Integer defaultPagesize) {
		if (defaultPagesize == null) {
			return;
		}
		this.defaultPagesize = defaultPagesize;
	}

	@Value("#{globalConfiguration.defaultPageNumberParam}")
	public void setDefaultPageNumberParam(String defaultPageNumberParam) {
		if (defaultPageNumberParam == null) {
			return;
		}
		this.pagenumberParam = defaultPageNumberParam;
	}

	@Value("#{globalConfiguration.defaultPageSizeParam}")
	public void setDefaultPageSizeParam(String defaultPageSizeParam) {
		if (defaultPageSizeParam == null) {
			return;
		}
		this.pagesizeParam = defaultPageSizeParam;
	}

	@Value("#{globalConfiguration.defaultAllowPageNumberOverflowParam}")
	public void setAllowPageNumberOverflowParam(String allowPageNumberOverflowParam) {
		if (allowPageNumberOverflowParam == null) {
			return;
		}
		this.allowPageNumberOverflowParam = allowPageNumberOverflowParam;
	}

	public void setDefaultSordParam(String defaultSordParam) {
		if (defaultSordParam == null) {
			return;
		}
		this.sordParam = defaultSordParam;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.web.method.support.HandlerMethodArgumentResolver#
	 * supportsParameter
	 * (org.springframework.core.MethodParameter)
	 */
	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return Pageable.class.isAssignableFrom(parameter.getParameterType());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.web.method.support.HandlerMethodArgumentResolver#
	 * resolveArgument
	 * (org.springframework.core.MethodParameter,
	 * org.springframework.web.method.support.ModelAndViewContainer,
	 * org.springframework.web.context.request.NativeWebRequest,
	 * org.springframework.web.bind.support.WebDataBinderFactory)
	 */
	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		boolean pageQuery = false;
		int pagesize = defaultPagesize;
		int pageNumber = 1;
		String[] orderStrs = null;
		String sord = null;
		Boolean allowOverflow = null;
		// isNumeric rejects null, empty text, signs and decimals, so "-1" or "2.5" keep the
		// default; a digit string too large for int also falls back to the default through toInt.
		if (StringUtils.isNumeric(webRequest.getParameter(pagesizeParam))) {
			pagesize = NumberUtils.toInt(webRequest.getParameter(pagesizeParam), pagesize);
			pageQuery = true;
		}
		if (StringUtils.isNumeric(webRequest.getParameter(pagenumberParam))) {
			pageNumber = NumberUtils.toInt(webRequest.getParameter(pagenumberParam), pageNumber);
			pageQuery = true;
		}
		if (StringUtils.isNotEmpty(webRequest.getParameter(orderParam))) {
			// Splits on each comma or space, so "name,age desc" yields name, age and desc before
			// trimming.
			orderStrs = CesStringUtils.trim(webRequest.getParameter(orderParam).split("[, ]"));
			pageQuery = true;
		}
		if (StringUtils.isNotEmpty(webRequest.getParameter(allowPageNumberOverflowParam))) {
			// Boolean.valueOf gives true only for "true" in any case; other non-empty text gives
			// false, and an absent parameter leaves null.
			allowOverflow = Boolean.valueOf(webRequest.getParameter(allowPageNumberOverflowParam));
		}

		// 若最后一个排序字段未指定方向，则追加sord参数作为其排序方向
		if (StringUtils.isNotBlank(webRequest.getParameter(sordParam))) {
			sord = webRequest.getParameter(sordParam).trim();
			if (orderStrs != null && orderStrs.length > 0) {
				String lastOrder = orderStrs[orderStrs.length - 1];
				// Example: orders "name,age" with sord "desc" become name, age, desc; orders
				// already ending in asc or desc keep their own direction. A sord value alone does
				// not set pageQuery.
				if (!"asc".equalsIgnoreCase(lastOrder) && !"desc".equalsIgnoreCase(lastOrder)) {
					orderStrs = Arrays.copyOf(orderStrs, orderStrs.length + 1);
					orderStrs[orderStrs.length - 1] = sord;
				}
			}
		}

		if (!pageQuery) {
			return new PageRequestOverflow(0, defaultPagesize, allowOverflow);
		}
		return new PageRequestOverflow(SearchHelper.buildPageRequest(pageNumber, pagesize, orderStrs), allowOverflow);
	}
}
