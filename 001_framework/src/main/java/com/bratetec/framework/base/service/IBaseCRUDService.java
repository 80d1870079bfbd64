/*
 * Declares the standard create, read, update and delete operations for an entity keyed by Id, plus
 * queries filtered by a Spring Data JPA Specification, unpaged through findAll and paged through
 * findPage.
 */
package com.bratetec.framework.base.service;

import com.bratetec.framework.base.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

/**
 * 标准CRUD服务
 *
 * @param <T>  实体类
 * @param <Id> 主键类型
 */
public interface IBaseCRUDService<T extends BaseEntity<Id>, Id extends Serializable> {

	T insert(T entity);

	T update(T entity);

	void delete(Id id);

	List<T> selectAll();

	T selectOne(Id id);

	long selectCount();

	List<T> findAll(Specification<T> spec);

	/**
	 * The Pageable supplies page number, size and sort; the result holds one page of matching
	 * entities together with the total count.
	 */
	Page<T> findPage(Specification<T> spec, Pageable page);
}
