/*
 * Gives controllers the current user and the subject object through two getters.
 */
package com.bratetec.framework.base.utils;

import com.bratetec.framework.base.security.entity.IUser;

/**
 * 安全模块交给控制器的当前用户及主体，由应用提供
 */
public interface SecurityObject {

	IUser getUser();

	SubjectObject getSubject();
}
