package com.bratetec.framework.base.dao;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

/***
 * 通用查询dao
 *
 * @param <T>
 */
public interface IBaseQueryDao<T> extends IBaseDao<T> {
    /***
     * 查询全部
     *
     * @param spec
     * @return
     */
    List<T> findAll(Specification<T> spec);

    /***
     * 分页查询
     *
     * @param spec
     * @param pageable
     * @return
     */
    Page<T> findPage(Specification<T> spec, Pageable pageable);
}
