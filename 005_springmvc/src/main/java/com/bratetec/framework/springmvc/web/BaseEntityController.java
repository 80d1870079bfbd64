/*
 * Base for entity controllers that turns the current request into view names, page requests and
 * searches against the subclass's service. The constructor reads the class-level RequestMapping
 * paths once. Per request, getView strips the context path and the matched mapping from the URI to
 * build a view name. Searches run buildPageRequest and buildSpecification into
 * getService().findPage. afterProcessSearch may then rewrite the content, and the result is
 * repackaged with the original number, size, sort and total. Setters fed from the
 * globalConfiguration bean override the parameter names, page size, view prefix and naming style;
 * a null value keeps the default.
 */
package com.bratetec.framework.springmvc.web;

import com.bratetec.framework.base.entity.BaseEntity;
import com.bratetec.framework.base.service.IBaseCRUDService;
import com.bratetec.framework.base.utils.SearchFilter;
import com.bratetec.framework.base.utils.SearchHelper;
import com.bratetec.framework.base.utils.Searchable;
import com.bratetec.framework.commons.CesStringUtils;
import com.bratetec.framework.commons.CesWebUtils;
import com.bratetec.framework.exception.WebUIException;
import com.bratetec.framework.springmvc.utils.SpringMvcWebUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;

/**
 * 基于模型类的控制器基类<br>
 * 提供若干动作命令（CRUD）标准实现<br>
 * 缺省了具体实现方式（使用基于DAO实体类或基于服务实体类实现，由子类决定）<br>
 * 并由子类代码反馈执行结构，而不是SQL机制<br>
 * <br>
 * 子类Controller的例子：<br>
 * <code>
 * &#064;Controller<br>
 * &#064;RequestMapping(value = "/usermanage/user")<br>
 * public class UserController extends BaseEntityServiceController&lt;User,Long,UserService&gt; {}<br>
 * </code><br>
 * 
 * @param <T>
 *            模型类类型
 * 
 */
public abstract class BaseEntityController<T extends BaseEntity<?>> extends
    BaseController {

  /**
   * Key under which the entity appears in model maps, success JSON and ModelAndView objects.
   */
  public static final String MODEL_PARAM_NAME = "model";

  /**
   * 默认分页条数
   */
  protected int defaultPagesize = 20;

  /**
   * 排序参数名，参数值采用空格和逗号分隔，可延续
   */
  protected String orderParam = "P_orders";

  /**
   * 页号参数名
   */
  protected String pagenumberParam = "P_pageNumber";

  /**
   * 每页条数参数名
   */
  protected String pagesizeParam = "P_pagesize";

  /**
   * 视图名前缀，跟应用有关
   */
  private String viewPrefix = "";

  /**
   * 视图名的命名风格
   */
  private CesStringUtils.NameStyle style = CesStringUtils.NameStyle.normal;

  /**
   * Set by the constructor and never null afterwards, since construction fails without a mapping.
   */
  private String[] classRequestMapping = null;

  /**
   * The first RequestMapping on the runtime class with at least one path wins; a class without one
   * cannot be instantiated at all.
   */
  public BaseEntityController() {
    Annotation[] annotations = this.getClass().getAnnotations();
    for (Annotation annotation : annotations) {
      if (annotation instanceof RequestMapping) {
        RequestMapping mapping = (RequestMapping) annotation;
        if (mapping.value() != null && mapping.value().length > 0) {
          this.classRequestMapping = mapping.value();

          return;
        }
      }
    }
    throw new WebUIException("控制器类不包含注解RequestMapping：" + this.getClass());
  }

  /**
   * Expression reads a property of the bean named globalConfiguration; null keeps "P_orders".
   */
  @Value("#{globalConfiguration.defaultOrderParam}")
  public void setDefaultOrderParam(String defaultOrderParam) {
    if (defaultOrderParam == null) {
      return;
    }
    orderParam = defaultOrderParam;
  }

  @Value("#{globalConfiguration.defaultPagesize}")
  public void setDefaultPagesize(Integer defaultPagesize) {
    if (defaultPagesize == null) {
      return;
    }
    this.defaultPagesize = defaultPagesize;
  }

  @Value("#{globalConfiguration.defaultPageNumberParam}")
  public void setDefaultPageNumberParam(String defaultPageNumberParam) {
    if (defaultPageNumberParam == null) {
      return;
    }
    this.pagenumberParam = defaultPageNumberParam;
  }

  @Value("#{globalConfiguration.defaultPageSizeParam}")
  public void setDefaultPageSizeParam(String defaultPageSizeParam) {
    if (defaultPageSizeParam == null) {
      return;
    }
    this.pagesizeParam = defaultPageSizeParam;
  }

  @Value("#{globalConfiguration.viewPrefix}")
  public void setViewPrefix(String viewPrefix) {
    if (viewPrefix == null) {
      return;
    }
    this.viewPrefix = viewPrefix;
  }

  /**
   * The configured text must equal a NameStyle constant name exactly; any other value fails
   * injection with WebUIException.
   */
  @Value("#{globalConfiguration.viewStyle}")
  public void setStyle(String style) {
    if (style == null) {
      return;
    }
    try {
      this.style = CesStringUtils.NameStyle.valueOf(style);
    } catch (IllegalArgumentException e) {
      throw new WebUIException(style + "不是合法的Style值!");
    }
  }

  /**
   * 缺省返回成功JSON，重载类代码可根据情况自行实现
   */
  protected Map<String, Object> success() {
    // A new map on each call, so callers may add entries freely; code 200 with an empty message.
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("status", "success");
    map.put("message", "");
    map.put("code", 200);
    return map;
  }

  /**
   * 缺省返回成功JSON，重载类代码可根据情况自行实现
   */
  protected Map<String, Object> success(T model) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("status", "success");
    map.put("message", "");
    map.put("code", 200);
    map.put(MODEL_PARAM_NAME, model);
    return map;
  }

  /**
   * 返回缺省的成功ModelAndView，重载类代码可根据情况自行实现
   */
  protected ModelAndView successView() {

    return new ModelAndView("success");
  }

  /**
   * 返回缺省的成功ModelAndView，重载类代码可根据情况自行实现
   */
  protected ModelAndView successView(T model) {

    // Both variants render the view named "success"; the model variant adds the entity under
    // "model".
    return new ModelAndView("success", MODEL_PARAM_NAME, model);
  }

  /**
   * First tries a plain prefix match against each mapping in declared order, e.g.
   * "/usermanage/user/edit" returns "/usermanage/user". Otherwise it cuts trailing segments until
   * Spring pattern matching succeeds. For example, with "/a/{x}" and "/a/5/edit", "/a/5/edit"
   * fails and "/a/5" matches. The loop stops once the only slash is at index 0, so a
   * single-segment URI is never pattern-tested and throws.
   */
  private String parseRequestMappingUri(String uri) {

    for (String mapping : this.classRequestMapping) {
      if (uri.startsWith(mapping)) {
        return mapping;
      }
    }
    // 缺省路径
    PatternsRequestCondition prc = new PatternsRequestCondition(
        this.classRequestMapping);
    String subUri = uri;
    while ((subUri.lastIndexOf('/')) > 0) {
      List<String> list = prc.getMatchingPatterns(subUri);
      if (list.size() > 0) {
        return subUri;
      }
      subUri = subUri.substring(0, subUri.lastIndexOf('/'));
    }

    throw new WebUIException("路径无法匹配控制器类的RequestMapping：" + uri);
  }

  /**
   * 根据默认规则拼接路径
   *
   * @return 两个元素的字符串数组
   */
  private String[] defaultRequestView() {
    // Worked case: context "/app", URI "/app/usermanage/user/edit", mapping "/usermanage/user"
    // gives ["usermanage/user", "edit"]. A mapping of "/" gives an empty first element.
    HttpServletRequest request = SpringMvcWebUtils.getRequest();
    String uri = request.getRequestURI();
    String contextPath = request.getContextPath();

    // 去掉上下文路径
    uri = uri.substring(contextPath.length());

    // 获取去掉方法名的路径
    String firstPath = this.parseRequestMappingUri(uri);

    String[] strings = new String[2];
    strings[0] = firstPath;
    // Taken before the leading slash is removed from the first element, so the split point matches
    // the full mapping length.
    strings[1] = uri.substring(firstPath.length());
    // 去掉最前面的'/'，获取一级目录
    strings[0] = strings[0].substring(1);
    // 去掉'/'字节，请求路径与映射路径相同时没有剩余部分
    strings[1] = strings[1].isEmpty() ? strings[1] : strings[1].substring(1);

    return strings;
  }

  /**
   * 根据当前的请求路径得到视图路径的缺省规则
   * 
   * @return
   */
  protected String getView() {
    return getView(null);
  }

  /**
   * 根据当前的请求路径得到视图路径的缺省规则
   * 
   * @return
   */
  protected String getView(String lastName) {
    // With ["usermanage/user", "edit"] and no lastName the result is "usermanage/user/" plus the
    // styled "edit"; an explicit lastName replaces only the last part.
    String[] views = this.defaultRequestView();
    StringBuilder sb = new StringBuilder();
    // Skipped when the mapping was "/", so the view name gets no leading slash.
    if (!StringUtils.isEmpty(views[0])) {
      sb.append(views[0]).append("/");
    }
    if (lastName == null) {
      lastName = views[1];
    }
    sb.append(parseViewName(lastName));

    return sb.toString();
  }

  private String parseViewName(String lastName) {
    StringBuilder sb = new StringBuilder();
    // The prefix is left out when it is empty or equals the last name, which avoids doubling it.
    if (!StringUtils.isEmpty(viewPrefix) && !viewPrefix.equals(lastName)) {
      sb.append(CesStringUtils.convertByStyle(viewPrefix, style));
      // Only the two hyphenated camel-hump styles get a separator ('_' or '-'); every other style
      // joins prefix and name directly.
      switch (style) {
      case camelhumpUnderLine:
        sb.append('_');
        break;
      case camelhumpLine:
        sb.append('-');
        break;
      default:
      }

    }
    sb.append(CesStringUtils.convertByStyle(lastName, style));

    return sb.toString();
  }

  /**
   * 获取默认的服务层对象
   * 
   * @return 服务层对象
   */
  public abstract IBaseCRUDService<T, ?> getService();

  /**
   * Any of the three parameters switches to a paged query. Otherwise the result is PageRequest(0,
   * defaultPagesize), with no sort. isNumeric accepts digits only, so "-1" and empty values are
   * ignored. A digit string too large for int makes parseInt throw NumberFormatException. An order
   * value such as "name desc,id" splits into "name", "desc", "id".
   */
  public PageRequest buildPageRequest() {
    HttpServletRequest request = SpringMvcWebUtils.getRequest();
    boolean pageQuery = false;
    int pagesize = defaultPagesize;
    int pageNumber = 1;
    String[] orders = null;
    if (StringUtils.isNumeric(request.getParameter(pagesizeParam))) {
      pagesize = Integer.parseInt(request.getParameter(pagesizeParam), 10);
      pageQuery = true;
    }
    if (StringUtils.isNumeric(request.getParameter(pagenumberParam))) {
      pageNumber = Integer.parseInt(request.getParameter(pagenumberParam), 10);
      pageQuery = true;
    }
    if (StringUtils.isNotEmpty(request.getParameter(orderParam))) {
      orders = CesStringUtils.trim(request.getParameter(orderParam).split(
          "[, ]"));
      pageQuery = true;
    }

    if (!pageQuery) {
      return new PageRequest(0, defaultPagesize);
    }

    return SearchHelper.buildPageRequest(pageNumber, pagesize, orders);
  }

  /**
   * 获取模型对象类，该类已经使用JPA注解映射到数据库
   * 
   * @return 模型对象类
   */
  public Class<T> getGenericType() {
    // Reads the first type argument of the direct superclass: UserController extends
    // BaseEntityServiceCRUDController<User, Long, UserService> yields User. The casts throw if the
    // superclass is not parameterized or the argument is not a class.
    Type genType = this.getClass().getGenericSuperclass();
    Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
    return (Class<T>) params[0];
  }

  /**
   * 获取当前控制器的模型对象类型
   * 
   * @return 对象类
   */
  protected Class<T> getModelClass() throws WebUIException {
    Class<T> c;
    try {
      // Any failure from the reflection casts is turned into WebUIException here.
      c = getGenericType();
    } catch (Exception e) {
      throw new WebUIException("请设置要关联的实体对象类名");
    }

    return c;
  }

  /**
   * 搜索后处理方法
   * 
   * @param list
   * @return 后处理结果
   */
  protected List<T> afterProcessSearch(List<T> list) {
    return list;
  }

  protected Page<T> processSearch() {
    // Null extra parameters mean only request parameters filter the search.
    return this.processSearch(null);
  }

  /**
   * 根据paramName参数名，及paramValue参数值搜索
   * 
   * @param paramName
   * @param paramValue
   * @return
   */
  protected Page<T> processSearch(String paramName, Object paramValue) {
    Map<String, Object> params = new HashMap<String, Object>();
    // Wraps a single name and value; HashMap accepts a null name or value.
    params.put(paramName, paramValue);
    return this.processSearch(params);
  }

  /**
   * 参数搜索
   * 
   * @param extParams
   * @return
   */
  protected Page<T> processSearch(Map<String, Object> extParams) {
    // The page request and the specification are both built from the same current request before
    // the service query runs.
    PageRequest pageRequest = this.buildPageRequest();
    Specification<T> spec = this.buildSpecification(getModelClass(), extParams);
    Page<T> pageInfo = getService().findPage(spec, pageRequest);
    // Rebuilt so the hook's list is the content while page number, size, sort and total stay those
    // the service returned.
    pageInfo = new PageImpl<T>(this.afterProcessSearch(pageInfo.getContent()),
        new PageRequest(pageInfo.getNumber(), pageInfo.getSize(), pageInfo.getSort()), pageInfo.getTotalElements());
    return pageInfo;
  }

  /**
   * @param searchable
   * @param pageable
   * @return
   */
  protected Page<T> processSearch(Searchable searchable, Pageable pageable) {
    // The caller supplies paging and filters, so request paging parameters and search-prefixed
    // parameters are not read here.
    Specification<T> spec = SearchHelper.buildSpecification(searchable,
            getModelClass());
    Page<T> pageInfo = getService().findPage(spec, pageable);
    pageInfo = new PageImpl<T>(this.afterProcessSearch(pageInfo.getContent()),
        new PageRequest(pageInfo.getNumber(), pageInfo.getSize(), pageInfo.getSort()), pageInfo.getTotalElements());
    return pageInfo;
   }

  /**
   * 解析表示查询信息的请求参数列表，排除初始化参数
   * 
   * @param otClass
   *          　己实现了的JPA注解实体对象类
   * @return　规格
   */
  public Specification<T> buildSpecification(Class<T> otClass,
      Map<String, Object> extParams) {
    // Collects request parameters starting with SearchFilter.searchPre and merges extParams over
    // them. The merged values are parsed into filters and built into a specification for otClass.
    HttpServletRequest request = SpringMvcWebUtils.getRequest();
    return SearchHelper.buildSpecification(SearchFilter
        .parse(
            this.appendInitParameters(CesWebUtils.getParametersStartingWith(
                request, SearchFilter.searchPre), extParams)).values(),
        otClass);
  }

  /**
   * 解析表示查询信息的请求参数列表
   * 
   * @param otClass
   *          　己实现了的JPA注解实体对象类
   * @return　规格
   */
  public Specification<T> buildSpecification(Class<T> otClass) {
    return this.buildSpecification(otClass, null);
  }

  /**
   * 重载本方法，全响子类对象来解决参数值过滤时，如果参数值没有通过界面反馈回来。
   * 
   * @param searchParams
   * @param extParams
   * @return 最终解析时添加的参数列表
   */
  protected Map<String, Object> appendInitParameters(
      Map<String, Object> searchParams, Map<String, Object> extParams) {
    // putAll lets extra values overwrite request values under the same key. The map from
    // getParametersStartingWith is changed in place and returned.
    if (extParams != null) {
      searchParams.putAll(extParams);
    }
    return searchParams;
  }

  protected void pageToModel(Page<T> page, Model model) {
    // Spring Data page numbers start at 0, and this copies getNumber unchanged.
    model.addAttribute("data", page.getContent());
    model.addAttribute("pageNumber", page.getNumber());
    model.addAttribute("pageSize", page.getSize());
    model.addAttribute("total", page.getTotalElements());
    model.addAttribute("totalPages", page.getTotalPages());
  }
}
