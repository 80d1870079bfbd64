/*
 * Builds paging and query objects from request data. buildPageRequest turns a 1-based page number
 * and a flat order array into a PageRequest; buildSpecification wraps SearchFilter values in a
 * SearchSpecification.
 */
package com.bratetec.framework.base.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

/**
 * 查询辅助：分页请求及查询规格
 */
public class SearchHelper {

	/**
	 * @param pageNumber 页号，从1开始
	 * @param pagesize   每页条数
	 * @param orders     排序，如 ["name","desc","id"]：属性名，其后可跟 asc/desc
	 */
	public static PageRequest buildPageRequest(int pageNumber, int pagesize, String[] orders) {
		List<Sort.Order> list = new ArrayList<Sort.Order>();
		if (orders != null) {
			for (String order : orders) {
				// A direction word applies to the property before it, so ["name","desc","id"]
				// gives name DESC followed by id in the default direction; an asc or desc at the
				// very start is taken as a property name.
				if (!list.isEmpty() && ("asc".equalsIgnoreCase(order) || "desc".equalsIgnoreCase(order))) {
					Sort.Order last = list.remove(list.size() - 1);
					list.add(new Sort.Order(Sort.Direction.fromString(order), last.getProperty()));
				} else {
					list.add(new Sort.Order(order));
				}
			}
		}
		// No orders gives a null Sort, which PageQuery treats as unsorted.
		Sort sort = list.isEmpty() ? null : new Sort(list);
		// Converts to Spring's 0-based page number and clamps anything below the first page: 1
		// gives 0, and 0 or -3 also give 0.
		return new PageRequest(Math.max(pageNumber - 1, 0), pagesize, sort);
	}

	public static <T> Specification<T> buildSpecification(Collection<SearchFilter> filters, Class<T> clazz) {
		return new SearchSpecification<T>(clazz, filters);
	}

	public static <T> Specification<T> buildSpecification(Searchable searchable, Class<T> clazz) {
		Collection<SearchFilter> filters = Collections.emptyList();
		// A null searchable yields a specification with no conditions.
		if (searchable != null) {
			filters = searchable.getFilters().values();
		}
		return buildSpecification(filters, clazz);
	}
}
