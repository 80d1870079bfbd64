package com.bratetec.framework.base.dao;

/**
 * 通用DAO基类
 *
 */
public interface IBaseDao<T> {

}
