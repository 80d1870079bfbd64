/*
 * Adds a paged findPage to the common Mapper interface by handing PageQuery a deferred
 * selectByExample call, so the Specification must also be an Example, such as SearchSpecification.
 */
package com.bratetec.framework.mybatis.dao;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

import tk.mybatis.mapper.common.Mapper;

/**
 * 通用Mapper Dao：通用Mapper的全部方法，加上按规格分页查询
 *
 * @param <T> 实体类
 */
public interface BaseMapperDao<T> extends Mapper<T> {

	/**
	 * 分页查询，规格为 SearchHelper 构建的查询规格
	 */
	default Page<T> findPage(final Specification<T> spec, Pageable pageable) {
		return PageQuery.findPage(spec, pageable, () -> selectByExample(spec));
	}
}
