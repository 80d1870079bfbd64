/*
 * Runtime-retained annotation for methods and types, inherited by subclasses of an annotated
 * class, that carries logging metadata: module, action, logger name, success and failure texts,
 * whether to log, a global disable switch and a level, INFO by default.
 */
package com.bratetec.framework.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description: 注解Logger 用在需要记录日志的方法上或者类上
 *              方法上面的注解权限更高, 可以重写 / 用于全局开启|关闭日志
 *
 */
@Target({ ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Logger {

	// Levels are declared from OFF to ALL, so ordinal() rises in that order, from OFF at 0 to ALL
	// at 7.
	public enum Level {
		OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL;
	}

	/**
	 * 操作所属模块
	 */
	String model() default "";
	/**
	 * 操作动作
	 */
	String action() default "";
	/**
	 * 日志记录类
	 */
	String logger() default "";
	
	/**
	 * 操作成功描述
	 */
	String opSucess() default "成功";
	
	/**
	 * 操作失败描述
	 */
	String opError() default "失败";
	
	/**
	 * 是否记录日志 默认记录
	 */
	boolean log() default true;
	
	/**
	 * 全局关闭日志
	 * @return
	 */
	boolean globaldisable() default false;
	
	/**
	 * 日志等级
	 * @return
	 */
	Level level() default Level.INFO;
}
