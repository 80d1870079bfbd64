/*
 * Paging shared by both Dao kinds. It translates the Pageable's sort into an ORDER BY on the
 * Example, starts PageHelper paging, runs the supplied query and wraps the result as a Spring Data
 * Page. startPage must come right before the query so that PageHelper applies to it.
 */
package com.bratetec.framework.mybatis.dao;

import com.bratetec.framework.base.utils.PageRequestOverflow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

import com.github.pagehelper.PageHelper;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.Example;

/**
 * 两种Dao共用的分页查询：PageHelper分页，排序只能按实体已映射的属性
 */
class PageQuery {

	static <T> Page<T> findPage(Specification<T> spec, Pageable pageable, Supplier<List<T>> query) {
		// When a Sort is present, the spec must be an Example or the cast fails.
		if (pageable.getSort() != null) {
			Example example = (Example) spec;
			StringBuilder orderBy = new StringBuilder();
			for (Sort.Order order : pageable.getSort()) {
				// Each sort property is looked up in the example's property map and replaced by
				// its mapped column followed by ASC or DESC, with commas between orders; an
				// unknown property throws.
				EntityColumn column = example.getPropertyMap().get(order.getProperty());
				if (column == null) {
					throw new IllegalArgumentException("不能按未映射的属性排序：" + order.getProperty());
				}
				orderBy.append(orderBy.length() > 0 ? "," : "").append(column.getColumn()).append(' ')
						.append(order.getDirection().name());
			}
			example.setOrderByClause(orderBy.toString());
		}
		PageRequestOverflow request = pageable instanceof PageRequestOverflow ? (PageRequestOverflow) pageable
				: new PageRequestOverflow(pageable, null);
		// PageHelper counts pages from 1, hence the +1. true requests a total count, and the
		// reasonable flag is the negation of allowOverflow: with overflow off, a page past the end
		// is clamped to the last page; with it on, that page comes back empty.
		com.github.pagehelper.Page<T> page = PageHelper.startPage(pageable.getPageNumber() + 1,
				pageable.getPageSize(), true, !request.isAllowOverflow(), null);
		// The rows are copied out of PageHelper's list. The returned PageRequest uses the page
		// number PageHelper actually ran, minus one, so a clamped page is reported correctly:
		// asking for 0-based page 9 of 3 pages reports page 2.
		List<T> content = new ArrayList<T>(query.get());
		return new PageImpl<T>(content, new PageRequest(page.getPageNum() - 1, page.getPageSize(), pageable.getSort()),
				page.getTotal());
	}
}
