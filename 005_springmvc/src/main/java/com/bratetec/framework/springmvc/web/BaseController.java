/*
 * Gives every controller a per-thread log text buffer plus the current user and subject. When no
 * security object is injected, or it returns null, NoUser and NoSubject placeholders are returned
 * instead. The buffer is one static thread-local StringBuilder shared by all controller instances
 * on a thread. appendLogger creates it lazily, setLogger replaces it and clearLocalLogger removes
 * it. setErrorMessage turns binding errors into a result model.
 */
package com.bratetec.framework.springmvc.web;

import com.bratetec.framework.base.model.ResultModel;
import com.bratetec.framework.base.security.entity.IUser;
import com.bratetec.framework.base.security.entity.NoSubject;
import com.bratetec.framework.base.security.entity.NoUser;
import com.bratetec.framework.base.utils.SecurityObject;
import com.bratetec.framework.base.utils.SubjectObject;
import com.bratetec.framework.base.web.IBaseController;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.NamedThreadLocal;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;

/**
 * 所有Controller的基类
 */
public abstract class BaseController implements IBaseController {

	/**
	 * Optional, so controllers still start without a security object; getUser and getSubject then
	 * return placeholders.
	 */
	@Autowired(required = false)
	private SecurityObject securityObject;

	/**
	 * Static, so the buffer belongs to the thread rather than the controller; on a reused thread,
	 * text stays until clearLocalLogger removes it.
	 */
	private static final ThreadLocal<StringBuilder> LOGGER_THREAD_LOCAL = new NamedThreadLocal<StringBuilder>(
			"LoggerThreadLocal");

	public static StringBuilder getLocalLogger() {
		return LOGGER_THREAD_LOCAL.get();
	}

	public static void setLocalLogger(StringBuilder logger) {
		LOGGER_THREAD_LOCAL.set(logger);
	}

	public static void clearLocalLogger() {
		LOGGER_THREAD_LOCAL.remove();
	}

	public IUser getUser() {
		return (securityObject != null && securityObject.getUser() != null) ? securityObject.getUser()
				: new NoUser();
	}

	public SubjectObject getSubject() {
		return (securityObject != null && securityObject.getSubject() != null) ? securityObject
				.getSubject() : new NoSubject();
	}

	/**
	 * 适用于前端页面异步校验错误时使用，例如常用数据的新增，或者其它无列表页面的新增数据<br>
	 * errMsgList：错误消息的json数据
	 * 
	 * @param br
	 * @return
	 */
	public ResultModel setErrorMessage(BindingResult br) {
		// 处理服务端验证后数据回填
		ResultModel resultEntity = new ResultModel();
		resultEntity.setResultCode(1);
		// 错误信息回填集合
		List<String> errorMessageList = new ArrayList<String>();
		// 将错误消息添加到集合中转换成json数据
		for (ObjectError objectError : br.getAllErrors()) {
			// Only default messages are collected, in the order BindingResult lists them; a
			// binding result with no errors still gives code 1 with an empty list.
			errorMessageList.add(objectError.getDefaultMessage());
		}
		resultEntity.setErrMsgList(errorMessageList);
		return resultEntity;
	}

	/**
	 * 追加日志文本，最终与@Logger注解一起解析形成日志
	 * 
	 * @param text
	 */
	protected void appendLogger(String text) {
		// The first append on a thread creates the buffer; later appends on the same thread add to
		// it.
		StringBuilder logger = LOGGER_THREAD_LOCAL.get();
		if (logger == null) {
			logger = new StringBuilder();
			LOGGER_THREAD_LOCAL.set(logger);
		}
		logger.append(text);
	}

	/**
	 * 获取曾经添加的日志文本，如没有返回null
	 * 
	 * @return
	 */
	@Deprecated
	public String getLogger() {
		StringBuilder logger = LOGGER_THREAD_LOCAL.get();
		if (logger != null) {
			// Returns null rather than an empty string when nothing was appended on this thread.
			return logger.toString();
		} else {
			return null;
		}
	}

	/**
	 * 设置日志文本，如果之前已经添加过文本将被覆盖
	 * 
	 * @param text
	 */
	protected void setLogger(String text) {
		// Replaces the whole buffer, so text appended earlier on this thread is dropped.
		LOGGER_THREAD_LOCAL.set(new StringBuilder(text));
	}
}
