/*
 * After all singletons exist, registers each @Job-annotated bean as a ScheduleJob through
 * ScheduleJobService. Name, cron, concurrency, description, start and end time, priority and
 * calendar come from the annotation, and the bean name becomes the target. A stored job with the
 * same name is left untouched, so a later change to the annotation does not update it. Running in
 * afterSingletonsInstantiated means the service and all annotated beans already exist.
 */
package com.bratetec.framework.plugins.jobs.support;

import com.bratetec.framework.commons.CesDateUtils;
import com.bratetec.framework.exception.ServiceException;
import com.bratetec.framework.plugins.jobs.Job;
import com.bratetec.framework.plugins.jobs.JobMethod;
import com.bratetec.framework.plugins.jobs.entity.ScheduleJob;
import com.bratetec.framework.plugins.jobs.service.ScheduleJobService;

import java.lang.reflect.Method;
import java.text.ParseException;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * 启动时把类上标注了@Job的Bean登记为计划任务（同名任务已存在时跳过）。<br>
 * 执行方法为标注了@JobMethod的方法，没有时为doJob。
 */
@Component
public class JobAnnotationProcessor implements SmartInitializingSingleton, ApplicationContextAware {

	private ApplicationContext applicationContext;

	@Autowired
	private ScheduleJobService scheduleJobService;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void afterSingletonsInstantiated() {
		for (String beanName : applicationContext.getBeanNamesForAnnotation(Job.class)) {
			Job annotation = applicationContext.findAnnotationOnBean(beanName, Job.class);
			// Matching is by name only; other differences from the stored job are ignored.
			if (scheduleJobService.findByName(annotation.name()) != null) {
				continue;
			}
			ScheduleJob job = new ScheduleJob();
			job.setName(annotation.name());
			job.setCronExpression(annotation.cronExpression());
			job.setConcurrent(annotation.concurrent());
			job.setDescription(annotation.desc());
			try {
				// Blank times become null. Text in one of the CesDateUtils patterns is parsed, and
				// anything else stops processing with ServiceException.
				job.setStartTime(CesDateUtils.toDate(annotation.startTime()));
				job.setEndTime(CesDateUtils.toDate(annotation.endTime()));
			} catch (ParseException e) {
				throw new ServiceException("计划任务[" + annotation.name() + "]的时间格式错误", e);
			}
			job.setPriority(annotation.priority());
			job.setCalendarName(annotation.calendarName());
			job.setTargetBean(beanName);
			// getUserClass strips a CGLIB proxy subclass so the real class's annotations are seen.
			// If several methods carry @JobMethod, the last one returned wins, and getMethods has
			// no fixed order; with none, targetMethod stays null.
			for (Method method : ClassUtils.getUserClass(applicationContext.getType(beanName)).getMethods()) {
				if (method.isAnnotationPresent(JobMethod.class)) {
					job.setTargetMethod(method.getName());
				}
			}
			scheduleJobService.insert(job);
		}
	}
}
