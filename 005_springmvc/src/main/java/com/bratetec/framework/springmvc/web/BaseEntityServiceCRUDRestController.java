/*
 * Exposes the inherited CRUD handlers under REST-style URLs. Each method binds one HTTP verb and
 * path to the matching parent method and returns that method's ModelAndView unchanged, so the
 * behaviour lives in the parent class. The paths combine with any class-level mapping that a
 * concrete subclass declares, so one controller serves both the collection root and the /{id}
 * resources.
 */
package com.bratetec.framework.springmvc.web;

import com.bratetec.framework.base.annotation.Logger;
import com.bratetec.framework.base.entity.BaseEntity;
import com.bratetec.framework.base.service.IBaseCRUDService;
import com.bratetec.framework.exception.WebUIException;
import com.bratetec.framework.springmvc.support.NoModel;

import java.io.Serializable;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * 基本CRUD REST Controller
 */
public abstract class BaseEntityServiceCRUDRestController<T extends BaseEntity<Id>, Id extends Serializable, Service extends IBaseCRUDService<T, Id>>
        extends BaseEntityServiceCRUDController<T, Id, Service> {

    /**
     * A POST to the root creates an entity, and a GET to the root lists them; neither has an id
     * segment.
     */
    @RequestMapping(method = RequestMethod.POST)
    public ModelAndView createRest(@NoModel T model) throws WebUIException {
        return super.create(model);
    }

    @RequestMapping(method = RequestMethod.GET)
    public ModelAndView indexRest() throws WebUIException {
        return super.index();
    }

    /**
     * Spring converts the id path segment to the Id type before the delegate runs, and the logger
     * expression refers to that id.
     */
    @Logger(action = "删除", logger = "${id}")
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public ModelAndView destroyRest(@PathVariable Id id) throws WebUIException {
        return super.destroy(id);
    }

    /**
     * "/{id}/edit" has one more segment than "/{id}", so a GET to it never reaches showRest.
     */
    @Logger(action = "进入修改", logger = "${id}")
    @RequestMapping(value = "/{id}/edit", method = RequestMethod.GET)
    public ModelAndView editRest(@PathVariable Id id, @NoModel T model) throws WebUIException {
        return super.edit(id, model);
    }

    @Logger(action = "查看", logger = "${id}")
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    public ModelAndView showRest(@PathVariable Id id, @NoModel T model) throws WebUIException {
        return super.show(id, model);
    }

    /**
     * The path is the same as destroyRest's, so only the PUT verb selects update over delete.
     */
    @Logger(action = "修改", logger = "${id}")
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT)
    public ModelAndView updateRest(@PathVariable Id id, @NoModel T model) throws WebUIException {
        return super.update(id, model);
    }
}
