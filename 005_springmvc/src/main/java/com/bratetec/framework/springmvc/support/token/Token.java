/*
 * Runtime-retained annotation for methods or types with two flags, generate and validate, both
 * true by default and readable through reflection at run time.
 */
package com.bratetec.framework.springmvc.support.token;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description token 防重复提交
 */

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Token {

	boolean generate() default true;
	
	boolean validate() default true;
}
