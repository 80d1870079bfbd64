/*
 * Adds REST-style mappings that each delegate to the parent CRUD handler. POST and GET on the
 * class path run create and index. GET, PUT and DELETE on "/{id}" run show, update and destroy,
 * and "/{id}/edit" runs edit. Ids come from the path through PathVariable and are converted to the
 * Id type. The parent's own "/create", "/edit" and other mappings stay in force alongside these.
 */
package com.bratetec.framework.springmvc.web;

import com.bratetec.framework.base.annotation.Logger;
import com.bratetec.framework.base.dao.IBaseCRUDDao;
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
 * 适用基于模型类的数据动作实现类<br>
 * for RESTful<br>
 * 
 * <pre>
 * &lt;code&gt;
 * Path: /test/restEntityDaoCRUD
 * 
 * GET /	index
 * GET /new	new
 * GET /:id	show
 * GET /:id/edit	edit
 * 
 * POST /	create
 * PUT /:id	update
 * DELETE /:id 	destroy
 * &lt;/code&gt;
 * </pre>
 * 
 */
public abstract class BaseEntityDaoServiceCRUDRestController<T extends BaseEntity<Id>, Id extends Serializable, Dao extends IBaseCRUDDao<T, Id>, Service extends IBaseCRUDService<T, Id>>
		extends BaseEntityDaoServiceCRUDController<T, Id, Dao, Service> {

	/*
	 * POST / create
	 */
	@RequestMapping(method = { RequestMethod.POST })
	public ModelAndView createRest(@NoModel T model) throws WebUIException {

		// Same insert and success view as the parent create; only the mapping differs.
		return super.create(model);
	}

	@RequestMapping(method = { RequestMethod.GET })
	public ModelAndView indexRest() throws WebUIException {

		// GET on the class path itself renders the same "index" view.
		return super.index();
	}

	/*
	 * DELETE /:id destroy
	 */
	@Logger(action = "删除", logger = "${id}")
	@RequestMapping(value = "/{id}", method = { RequestMethod.DELETE })
	public ModelAndView destroyRest(@PathVariable Id id) throws WebUIException {

		// The id is taken from the path segment, not from a request parameter as in the parent.
		return super.destroy(id);
	}

	/*
	 * GET /:id/edit edit
	 */
	@Logger(action = "进入修改", logger = "${id}")
	@RequestMapping(value = "/{id}/edit", method = { RequestMethod.GET })
	public ModelAndView editRest(@PathVariable Id id, @NoModel T model)
			throws WebUIException {

		// The edit view name still ends in "edit", with its prefix taken from the matched mapping
		// part of the URI.
		return super.edit(id, model);
	}

	@Logger(action = "查看", logger = "${id}")
	@RequestMapping(value = "/{id}", method = { RequestMethod.GET })
	public ModelAndView showRest(@PathVariable Id id, @NoModel T model)
			throws WebUIException {

		// For a GET on "/{id}", the view's last segment is always the styled "show", not the id.
		return super.show(id, model);
	}

	/*
	 * PUT /:id update
	 */
	@Logger(action = "修改", logger = "${id}")
	@RequestMapping(value = "/{id}", method = { RequestMethod.PUT })
	public ModelAndView updateRest(@PathVariable Id id, @NoModel T model)
			throws WebUIException {

		// The path id overwrites the model's id in the parent update before the service call.
		return super.update(id, model);
	}

}
