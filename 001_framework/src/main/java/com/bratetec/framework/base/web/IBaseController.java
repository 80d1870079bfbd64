/*
 * Declares what implementing controllers must expose: the logged-in user, a subject object, and a
 * deprecated logger accessor.
 */
package com.bratetec.framework.base.web;

import com.bratetec.framework.base.security.entity.IUser;
import com.bratetec.framework.base.utils.SubjectObject;

/**
 * 
 * <p>系统基础Controller接口</p >
 * <p>！！！注意：控制器应该尽量简单抽象，只员责调用服务，访问数据get set方法即可！！！</p >
 */
public interface IBaseController {

	/**
	 * 日志
	 */
	@Deprecated
	public String getLogger();

	/**
	 * 当前登入获取用户属性
	 */
	public IUser getUser();

	public SubjectObject getSubject();

}
