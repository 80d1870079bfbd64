/*
 * Request handlers for entity CRUD on top of the autowired service. create, destroy and update
 * change data through the service and return the generic success view. edit, show, new, index and
 * the search list build view names through getView with a fixed last segment, so under
 * "/usermanage/user" the edit page becomes "usermanage/user/" plus the styled "edit". Every
 * handler carries a Logger annotation whose text uses ${...} expressions over its arguments.
 */
package com.bratetec.framework.springmvc.web;

import com.bratetec.framework.base.annotation.Logger;
import com.bratetec.framework.base.dao.IBaseCRUDDao;
import com.bratetec.framework.base.entity.BaseEntity;
import com.bratetec.framework.base.service.IBaseCRUDService;
import com.bratetec.framework.base.utils.Searchable;
import com.bratetec.framework.commons.CesBeanUtils;
import com.bratetec.framework.exception.WebUIException;
import com.bratetec.framework.springmvc.support.NoModel;

import java.io.Serializable;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 适用基于模型类的数据动作实现类<br>
 * 处理缺省动作方法末尾没有'/'的访问路径<br>
 * DAO基类可自行组合或直接使用
 * 
 * <pre>
 * &lt;code&gt;
 * &#064;Controller
 * &#064;RequestMapping(value = "/test/daoEntity")
 * public class DefaultEntityDaoController extends
 * 	BaseEntityDaoServiceCRUDController&lt;DefaultEntity, Long, DefaultEntityDao, DefaultEntityService&gt; {
 * }
 * &lt;/code&gt;
 * </pre>
 * 
 */
public abstract class BaseEntityDaoServiceCRUDController<T extends BaseEntity<Id>, Id extends Serializable, Dao extends IBaseCRUDDao<T, Id>, Service extends IBaseCRUDService<T, Id>>
		extends BaseEntityDaoServiceController<T, Id, Dao, Service> {

	@Logger(action = "添加", logger = "${id}")
	@RequestMapping("/create")
	public ModelAndView create(@NoModel T model) throws WebUIException {

		// The view returned does not carry the inserted model.
		this.getService().insert(model);

		return this.successView();
	}

	@Logger(action = "删除", logger = "${id}")
	@RequestMapping("/destory")
	public ModelAndView destroy(Id id) throws WebUIException {

		this.getService().delete(id);

		return successView();
	}

	@Logger(action = "进入修改", logger = "${id}")
	@RequestMapping("/edit")
	public ModelAndView edit(Id id, @NoModel T model) throws WebUIException {

		// The bound model object is passed with the entity loaded by id to CesBeanUtils.copy, and
		// that bound object is what the view receives under "model".
		CesBeanUtils.copy(this.getService().selectOne(id), model);

		// getView("edit") keeps the mapping path from the request URI but always ends in the
		// styled "edit".
		return new ModelAndView(getView("edit"), MODEL_PARAM_NAME, model);
	}

	@Logger(action = "进入", logger = "新增页面")
	@RequestMapping("/new")
	public ModelAndView editNew() {

		return new ModelAndView(getView("new"));
	}

	@Logger(action = "进入", logger = "新增页面")
	@RequestMapping("/index")
	public ModelAndView index() {

		return new ModelAndView(getView("index"));
	}

	/**
	 * Has no RequestMapping of its own. It searches with request parameters through
	 * processSearch() and reports the page number as getNumber returns it.
	 */
	@Deprecated
	@Logger(action = "查询")
	public ModelAndView search() throws WebUIException {

		Page<T> page = this.processSearch();

		ModelAndView mav = new ModelAndView(getView("list"));

		mav.addObject("data", page.getContent());
		mav.addObject("pageNumber", page.getNumber());
		mav.addObject("pageSize", page.getSize());
		mav.addObject("total", page.getTotalElements());
		mav.addObject("totalPages", page.getTotalPages());

		return mav;
	}

	/**
	 * Searchable and Pageable come from argument resolution, not from buildPageRequest.
	 */
	@Logger(action = "查询", logger = "分页信息：${pageable.pageNumber}，${pageable.pageSize}；查询信息：${searchable.toStringCN()}")
	@RequestMapping(value="search")
	public ModelAndView search(Searchable searchable,Pageable pageable) throws WebUIException {

		Page<T> page = this.processSearch(searchable, pageable);

		ModelAndView mav = new ModelAndView(getView("list"));

		mav.addObject("data", page.getContent());
		// Shifted by one for the view: page index 0 is shown as 1.
		mav.addObject("pageNumber", page.getNumber() + 1 );
		mav.addObject("pageSize", page.getSize());
		mav.addObject("total", page.getTotalElements());
		mav.addObject("totalPages", page.getTotalPages());

		return mav;
	}
	
	@Logger(action = "查看", logger = "${id}")
	@RequestMapping("/show")
	public ModelAndView show(Id id, @NoModel T model) throws WebUIException {

		// Same copy-and-return steps as edit, but resolving the "show" view.
		CesBeanUtils.copy(this.getService().selectOne(id), model);

		return new ModelAndView(getView("show"), MODEL_PARAM_NAME, model);
	}

	@Logger(action = "修改", logger = "${id}")
	@RequestMapping("/update")
	public ModelAndView update(Id id, @NoModel T model) throws WebUIException {

		// The id argument overrides any id bound into the model, so the update always targets the
		// requested id.
		model.setId(id);
		this.getService().update(model);

		return successView();
	}

}
