package com.bratetec.framework.plugins.jobs;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Required;

/**
 * Retained at runtime so it can be read by reflection. name and cronExpression have no default, so
 * every use of this annotation must set both.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Job {
	
	/**
	 * 标识调度任务的名称。
	 */
	@Required
	String name();
	
	/**
	 * 是否允许并发运行
	 */
	boolean concurrent() default false;
	
	/**
	 * 描述
	 */
	String desc() default "";
	
	/**
	 * 调度任务的启动时间
	 */
	String startTime() default "";
	
	/**
	 * 触发器结束运行的时间
	 */
	String endTime() default "";
	
	/**
	 * 调度任务执行的优先级，默认是5。
	 * 在有多个调度触发器同时到达执行时间时，先执行哪个
	 */
	int priority() default 5;
	
	/**
	 * 日历名称。
	 * 与本触发器关联的Quartz Calendar名称。
	 */
	String calendarName() default "";
	
	/**
	 * cron表达式
	 *Seconds Minutes Hours Day-of-Month Month Day-of-Week Year 
	 *     秒      分     时          日      月          星期       年
	 */
	@Required
	String cronExpression();
	
	
}
