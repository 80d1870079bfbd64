/*
 * Implements the CRUD service contract directly on a MyBatis-style mapper rather than through
 * BaseService. Each call is translated to the mapper's own method names, such as
 * updateByPrimaryKey and selectByExample. Every method reads the mapper through getDao(), so a
 * subclass that overrides getDao redirects all of them.
 */
package com.bratetec.framework.biz.service;

import com.bratetec.framework.base.entity.BaseEntity;
import com.bratetec.framework.base.service.IBaseCRUDService;
import com.bratetec.framework.mybatis.dao.BaseMapperDao;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

/**
 * 实体Service基类
 *
 * @param <T>      实体类
 * @param <Id>     主键类型
 * @param <Mapper> 实体Mapper
 */
public class BaseMapperService<T extends BaseEntity<Id>, Id extends Serializable, Mapper extends BaseMapperDao<T>> implements IBaseCRUDService<T, Id> {
    @Autowired
    private Mapper dao;

    public Mapper getDao() {
        return dao;
    }

    /**
     * Returns the same object that was passed in, not a reloaded copy.
     */
    @Override
    public T insert(T entity) {
        getDao().insert(entity);
        return entity;
    }

    @Override
    public T update(T entity) {
        getDao().updateByPrimaryKey(entity);
        return entity;
    }

    @Override
    public void delete(Id id) {
        getDao().deleteByPrimaryKey(id);
    }

    @Override
    public List<T> selectAll() {
        return getDao().selectAll();
    }

    @Override
    public T selectOne(Id id) {
        return getDao().selectByPrimaryKey(id);
    }

    /**
     * Passes null as the mapper's count argument instead of a filter record.
     */
    @Override
    public long selectCount() {
        return getDao().selectCount(null);
    }

    /**
     * The Specification is handed to selectByExample as its example argument.
     */
    @Override
    public List<T> findAll(Specification<T> spec) {
        return getDao().selectByExample(spec);
    }

    @Override
    public Page<T> findPage(Specification<T> spec, Pageable page) {
        return getDao().findPage(spec, page);
    }
}
