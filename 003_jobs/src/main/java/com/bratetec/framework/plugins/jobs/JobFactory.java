/*
 * Quartz job that runs a ScheduleJob by calling a method on a Spring bean. It reads the
 * ScheduleJob from the merged job data under the key ScheduleJob, looks up the bean by name and
 * invokes the target method by reflection, first with a ScheduleJob parameter and then without
 * any.
 */
package com.bratetec.framework.plugins.jobs;

import com.bratetec.framework.commons.SpringContextUtils;
import com.bratetec.framework.plugins.jobs.entity.ScheduleJob;

import java.lang.reflect.InvocationTargetException;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 允许并发执行的任务工厂：调用计划任务指定的Spring Bean方法。<br>
 * 方法有ScheduleJob参数时传入计划任务，否则无参调用。
 */
public class JobFactory implements org.quartz.Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		ScheduleJob job = (ScheduleJob) context.getMergedJobDataMap().get("ScheduleJob");
		Object targetBean = SpringContextUtils.getBean(job.getTargetBean());
		if (targetBean == null) {
			throw new JobExecutionException("计划任务目标Bean无效：" + job.getTargetBean());
		}
		Class<?> clazz = targetBean.getClass();
		try {
			try {
				// getMethod finds only public methods; a method that takes a ScheduleJob is
				// preferred over a no-argument method of the same name.
				clazz.getMethod(job.getTargetMethod(), ScheduleJob.class).invoke(targetBean, job);
			} catch (NoSuchMethodException e) {
				clazz.getMethod(job.getTargetMethod()).invoke(targetBean);
			}
		} catch (InvocationTargetException e) {
			throw new JobExecutionException("计划任务[" + job.getName() + "]执行失败", e.getCause());
		} catch (Exception e) {
			throw new JobExecutionException("计划任务[" + job.getName() + "]执行失败", e);
		}
	}
}
