/*
 * Supplies getService for BaseEntityController by autowiring a bean of the Service type argument.
 * The Dao type argument only constrains the generics.
 */
package com.bratetec.framework.springmvc.web;

import com.bratetec.framework.base.dao.IBaseCRUDDao;
import com.bratetec.framework.base.entity.BaseEntity;
import com.bratetec.framework.base.service.IBaseCRUDService;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基于服务层的控制器基类，服务层对象实现通用基类IBaseCRUDService并自动注入<br>
 * 对应的服务层类由子类的泛型参数设置<br>
 * DAO基类可自行组合或直接使用
 * 
 * <pre>
 * &lt;code&gt;
 * &#064;Controller
 * &#064;RequestMapping(value = "/test/daoEntity2")
 * public class DefaultEntityDao2Controller extends
 * 	BaseEntityDaoServiceController&lt;DefaultEntity, Long, DefaultEntityDao, DefaultEntityService&gt; {
 * }
 * &lt;/code&gt;
 * </pre>
 * 
 */
public class BaseEntityDaoServiceController<T extends BaseEntity<Id>, Id extends Serializable, Dao extends IBaseCRUDDao<T, Id>, Service extends IBaseCRUDService<T, Id>>
		extends BaseEntityController<T> {

	/**
	 * Required injection, so startup fails when no unique bean matches the resolved Service type.
	 */
	@Autowired
	protected Service service;

 
	@Override
  public Service getService() {
        return service;
    }

}
