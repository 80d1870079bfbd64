package com.bratetec.framework.base.security.entity;

import com.bratetec.framework.base.utils.SubjectObject;

/**
 * 未登录（无安全模块）时的主体
 */
public class NoSubject implements SubjectObject {

}
