/*
 * Ties BaseService to a concrete Dao type. The injected Dao is used for every inherited CRUD call,
 * because those calls all go through getDao().
 */
package com.bratetec.framework.biz.service;

import com.bratetec.framework.base.dao.IBaseCRUDDao;
import com.bratetec.framework.base.entity.BaseEntity;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 实体Service基类
 *
 * @param <T>  实体类
 * @param <Id> 主键类型
 * @param <Dao> 实体Dao
 */
public class BaseDaoService<T extends BaseEntity<Id>, Id extends Serializable, Dao extends IBaseCRUDDao<T, Id>> extends BaseService<T, Id> {

    @Autowired
    private Dao dao;

    /**
     * Covariant override, so subclasses get the Dao type without casting.
     */
    @Override
    public Dao getDao() {
        return dao;
    }

}
