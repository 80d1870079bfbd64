package com.bratetec.framework.base.utils;

/**
 * 当前安全主体
 */
public interface SubjectObject {

}
