/*
 * Abstract serializable base for entities whose primary key type is the type parameter, read and
 * written through getId and setId.
 */
package com.bratetec.framework.base.entity;

import java.io.Serializable;

/**
 * 实体基类，子类以JPA注解映射主键字段
 *
 * @param <Id> 主键类型
 */
public abstract class BaseEntity<Id> implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract Id getId();

	public abstract void setId(Id id);
}
