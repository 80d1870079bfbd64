/*
 * Runtime-visible parameter annotation whose required value gives the model name for that
 * parameter, replacing the default naming convention.
 */
package com.bratetec.framework.springmvc.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于指定方法参数对应的模型名称，替代默认的命名规范<br/>
 */

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FormModel {
	String value();

}
