/*
 * Gives subclasses a Spring-injected CRUD service of the generic Service type and returns it
 * through an override of the parent's accessor.
 */
package com.bratetec.framework.springmvc.web;

import com.bratetec.framework.base.entity.BaseEntity;
import com.bratetec.framework.base.service.IBaseCRUDService;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 带业务逻辑Service
 */
public class BaseEntityServiceController<T extends BaseEntity<Id>, Id extends Serializable, Service extends IBaseCRUDService<T, Id>>
        extends BaseEntityController<T> {

    /**
     * Protected, so subclasses can use the service directly as well as through getService.
     */
    @Autowired
    protected Service service;

    @Override
    public Service getService() {
        return service;
    }
}
