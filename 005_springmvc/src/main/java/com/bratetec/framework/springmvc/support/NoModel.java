package com.bratetec.framework.springmvc.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记无方法参数不做模型数据<br/>
 */

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NoModel {
	/* 该注解标注在方法参数上,表明该属性无需绑定数据到模型中去 */
}
