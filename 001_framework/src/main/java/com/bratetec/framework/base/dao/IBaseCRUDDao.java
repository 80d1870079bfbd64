package com.bratetec.framework.base.dao;

import com.bratetec.framework.base.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

/***
 * 标准CRUD dao 包括增删改查
 *
 * @param <T>
 * @param <Id>
 */
public interface IBaseCRUDDao<T extends BaseEntity<Id>, Id extends Serializable>
        extends IBaseQueryDao<T>, IBaseDao<T> {
    /****
     * 写入
     *
     * @param entity
     */
    void insert(T entity);

    /***
     * 更新
     *
     * @param entity
     */
    void update(T entity);

    /***
     * 删除
     *
     * @param id
     */
    void delete(Id id);

    /***
     * 查询单个
     *
     * @param id
     * @return
     */
    T selectOne(Id id);

    /***
     * 查询全部
     *
     * @return
     */
    List<T> selectAll();

    /***
     * 查询数量
     *
     * @return
     */
    long selectCount();
}
