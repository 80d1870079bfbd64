/*
 * Lets one filter collection drive both data-access stacks. The constructor turns the filters into
 * tk.mybatis Example criteria for MyBatis mappers, and toPredicate turns the same filters into JPA
 * Criteria predicates. Both paths combine all conditions with AND, and LIKE surrounds the value
 * with percent signs so it matches anywhere in the column. PageQuery later casts this object to
 * Example to set its ORDER BY.
 */
package com.bratetec.framework.base.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

import tk.mybatis.mapper.entity.Example;

/**
 * SearchHelper 构建的查询规格：同时是通用Mapper的 Example，
 * 条件只能作用于实体已映射的属性（未映射的属性名被拒绝），值以参数传入
 *
 * @param <T> 实体类
 */
public class SearchSpecification<T> extends Example implements Specification<T> {

	private final Collection<SearchFilter> filters;

	public SearchSpecification(Class<T> entityClass, Collection<SearchFilter> filters) {
		// Passing true makes the Example fail on property names that the entity does not map,
		// instead of ignoring them.
		super(entityClass, true);
		this.filters = filters;
		// All filters go into a single Criteria, so their conditions are joined with AND.
		Criteria criteria = createCriteria();
		for (SearchFilter filter : filters) {
			String name = filter.getFieldName();
			Object value = filter.getValue();
			switch (filter.getOperator()) {
			case EQ:
				criteria.andEqualTo(name, value);
				break;
			case LIKE:
				// For the value abc the pattern becomes %abc%.
				criteria.andLike(name, "%" + value + "%");
				break;
			case GT:
				criteria.andGreaterThan(name, value);
				break;
			case LT:
				criteria.andLessThan(name, value);
				break;
			case GTE:
				criteria.andGreaterThanOrEqualTo(name, value);
				break;
			case LTE:
				criteria.andLessThanOrEqualTo(name, value);
				break;
			}
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
		List<Predicate> predicates = new ArrayList<Predicate>();
		for (SearchFilter filter : filters) {
			Expression expression = root.get(filter.getFieldName());
			// Every value is cast to Comparable, including for EQ and LIKE, so a value that does
			// not implement Comparable fails here with ClassCastException.
			Comparable value = (Comparable) filter.getValue();
			switch (filter.getOperator()) {
			case EQ:
				predicates.add(cb.equal(expression, value));
				break;
			case LIKE:
				predicates.add(cb.like(expression, "%" + value + "%"));
				break;
			case GT:
				predicates.add(cb.greaterThan(expression, value));
				break;
			case LT:
				predicates.add(cb.lessThan(expression, value));
				break;
			case GTE:
				predicates.add(cb.greaterThanOrEqualTo(expression, value));
				break;
			case LTE:
				predicates.add(cb.lessThanOrEqualTo(expression, value));
				break;
			}
		}
		// With no filters, cb.and receives an empty array and yields a conjunction that matches
		// every row.
		return cb.and(predicates.toArray(new Predicate[predicates.size()]));
	}
}
