/*
 * Extends Spring Data's PageRequest with a three-state allowOverflow flag, which the paging query
 * reads to decide what happens when the requested page is past the last page. A null flag defers
 * to the globalConfiguration bean on every call.
 */
package com.bratetec.framework.base.utils;

import com.bratetec.framework.base.config.Configuration;
import com.bratetec.framework.commons.SpringContextUtils;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

/**
 * 带是否允许页号越界的分页请求：不允许时越界取最后一页，允许时返回空页
 */
public class PageRequestOverflow extends PageRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Null means not set; true or false override the global setting.
	 */
	private final Boolean allowOverflow;

	public PageRequestOverflow(int page, int size, Boolean allowOverflow) {
		super(page, size);
		this.allowOverflow = allowOverflow;
	}

	public PageRequestOverflow(Pageable pageRequest, Boolean allowOverflow) {
		// Copies number, size and sort from any Pageable, so a plain request can be wrapped
		// without losing its order.
		super(pageRequest.getPageNumber(), pageRequest.getPageSize(), pageRequest.getSort());
		this.allowOverflow = allowOverflow;
	}

	/**
	 * 未指定时取 globalConfiguration 的 allowPageNumberOverflow，缺省不允许
	 */
	public boolean isAllowOverflow() {
		if (allowOverflow != null) {
			return allowOverflow;
		}
		// The bean is looked up on each call rather than cached. When the context or bean is
		// missing, getBean returns null, so the result is false.
		Object config = SpringContextUtils.getBean("globalConfiguration");
		return config instanceof Configuration && Boolean.TRUE.equals(((Configuration) config).getAllowPageNumberOverflow());
	}
}
