/*
 * Binds the generic CRUD Dao contract to MyBatis. Each abstract method carries a provider
 * annotation pointing at BaseDaoProvider.dynamicSQL, and the common Mapper library, through the
 * registered mapper, generates the SQL from the entity's JPA annotations. findPage is implemented
 * in Java by delegating to PageQuery.
 */
package com.bratetec.framework.mybatis.dao;

import com.bratetec.framework.base.dao.IBaseCRUDDao;
import com.bratetec.framework.base.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

import tk.mybatis.mapper.annotation.RegisterMapper;

/**
 * 标准CRUD Dao 的MyBatis实现，SQL由通用Mapper按实体的JPA注解生成
 *
 * @param <T>  实体类
 * @param <Id> 主键类型
 */
@RegisterMapper
public interface BaseDao<T extends BaseEntity<Id>, Id extends Serializable> extends IBaseCRUDDao<T, Id> {

	@Override
	@InsertProvider(type = BaseDaoProvider.class, method = "dynamicSQL")
	void insert(T entity);

	@Override
	@UpdateProvider(type = BaseDaoProvider.class, method = "dynamicSQL")
	void update(T entity);

	@Override
	@DeleteProvider(type = BaseDaoProvider.class, method = "dynamicSQL")
	void delete(Id id);

	@Override
	@SelectProvider(type = BaseDaoProvider.class, method = "dynamicSQL")
	T selectOne(Id id);

	@Override
	@SelectProvider(type = BaseDaoProvider.class, method = "dynamicSQL")
	List<T> selectAll();

	@Override
	@SelectProvider(type = BaseDaoProvider.class, method = "dynamicSQL")
	long selectCount();

	/**
	 * The Specification is passed as the example parameter, so it must also be a tk.mybatis
	 * Example, such as SearchSpecification.
	 */
	@Override
	@SelectProvider(type = BaseDaoProvider.class, method = "dynamicSQL")
	List<T> findAll(Specification<T> spec);

	@Override
	default Page<T> findPage(final Specification<T> spec, Pageable pageable) {
		// The lambda defers the query, so PageQuery can set the ORDER BY on the example and start
		// PageHelper paging before findAll runs.
		return PageQuery.findPage(spec, pageable, () -> findAll(spec));
	}
}
