/*
 * Gives entity services default CRUD, counting and specification queries that delegate straight to
 * an injected IBaseCRUDDao. Read operations run under the class-level read-only transaction, while
 * insert, update and delete each declare their own writable transaction. All calls fetch the dao
 * through getDao(), so a subclass that overrides it swaps the store for every method.
 */
package com.bratetec.framework.biz.service;

import com.bratetec.framework.base.dao.IBaseCRUDDao;
import com.bratetec.framework.base.entity.BaseEntity;
import com.bratetec.framework.base.service.IBaseCRUDService;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service基类
 *
 * @param <T>  实体类
 * @param <Id> 主键类型
 */
@Transactional(readOnly = true)
public abstract class BaseService<T extends BaseEntity<Id>, Id extends Serializable> implements IBaseCRUDService<T, Id> {

    /**
     * 日志对象.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private IBaseCRUDDao<T, Id> dao;

    /**
     * 获取Dao
     *
     * @return dao
     */
    public IBaseCRUDDao<T, Id> getDao() {
        return dao;
    }

    /**
     * Overrides the class-level readOnly flag; without this annotation the write would run in a
     * read-only transaction.
     */
    @Transactional
    public T insert(T entity) {
        getDao().insert(entity);
        return entity;
    }

    @Transactional
    public T update(T entity) {
        getDao().update(entity);
        return entity;
    }

    @Transactional
    public void delete(Id id) {
        getDao().delete(id);
    }

    /**
     * Has no annotation, so it inherits the read-only transaction from the class.
     */
    public List<T> selectAll() {
        return getDao().selectAll();
    }

    public T selectOne(Id id) {
        return getDao().selectOne(id);
    }

    @Override
    public long selectCount() {
        return getDao().selectCount();
    }

    @Override
    public List<T> findAll(Specification<T> spec) {
        return getDao().findAll(spec);
    }

    @Override
    public Page<T> findPage(Specification<T> spec, Pageable page) {
        return getDao().findPage(spec, page);
    }
}
