/*
 * Keeps stored ScheduleJob rows and Quartz scheduler entries in step. Saving a job replaces any
 * row and scheduler entry with the same id, then stores the row and schedules it, while deleting
 * removes the scheduler entry before the row. Each scheduled job uses the entity id as both its
 * JobKey and its TriggerKey name, which is how the state, pause, resume and trigger methods find
 * it again. Scheduling resolves the target bean and an optional calendar from the Spring context,
 * builds a cron trigger, and passes the entity to the job through its data map.
 */
package com.bratetec.framework.plugins.jobs.service;

import com.bratetec.framework.biz.service.BaseDaoService;
import com.bratetec.framework.commons.SpringContextUtils;
import com.bratetec.framework.exception.ServiceException;
import com.bratetec.framework.plugins.jobs.JobFactory;
import com.bratetec.framework.plugins.jobs.StatefulJobFactory;
import com.bratetec.framework.plugins.jobs.dao.ScheduleJobDao;
import com.bratetec.framework.plugins.jobs.entity.ScheduleJob;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.quartz.Calendar;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * 计划任务调度服务<br>
 */
@Service
@EnableAspectJAutoProxy(proxyTargetClass=true)
public class ScheduleJobService extends BaseDaoService<ScheduleJob, String,ScheduleJobDao> {
	
	/**
	 * Used when the entity gives no target method, so the target bean must then offer a public
	 * doJob taking a ScheduleJob or taking nothing.
	 */
	private static final String DEFAULT_METHOD="doJob";
	
	public enum OP {
		pause,resume,runOnce,getRunJobs
	}
	
	/**
	 * Injected by bean name; every scheduler call in this class goes through this one instance.
	 */
	@Resource(name="JobsFactoryBean")
	private Scheduler scheduler;

	@Override
	@Transactional
	public ScheduleJob insert(ScheduleJob entity) {
		// Insert and update both go through save, so either one replaces any row with the same id
		// rather than editing it in place.
		save(entity);
		return entity;
	}

	@Override
	@Transactional
	public ScheduleJob update(ScheduleJob entity) {
		save(entity);
		return entity;
	}
	
	@Transactional
	public ScheduleJob save(ScheduleJob entity) {
		try {
			// A non-empty id means the job may already exist, so delete drops both its scheduler
			// entry and its row before the insert below. Only a job without an id and without a
			// start time gets the current time here.
			if(entity.getId()!=null&&!"".equals(entity.getId())){
				this.delete(entity.getId());
			}else if(entity.getStartTime()==null){
				entity.setStartTime(new Date());
			}
			// The row is written before scheduling, so a scheduling failure surfaces as a
			// ServiceException thrown from inside this transactional method.
			super.insert(entity);
			addJob(entity);
			return entity;
		} catch (Exception e) {
			throw new ServiceException("\u6dfb\u52a0\u8ba1\u5212\u4efb\u52a1\u5931\u8d25",e);
		}
	}
	
	@Override
	@Transactional
	public void delete(String id) {
		Assert.notNull(id,"\u8981\u5220\u9664\u7684\u5b9e\u4f53ID\u4e0d\u80fd\u4e3a\u7a7a");
		try {
			// The scheduler entry is removed first; if that fails, the exception stops the method
			// before the row is deleted.
			deleteJob(id);
		} catch (Exception e) {
			throw new ServiceException("\u5220\u9664\u8ba1\u5212\u4efb\u52a1\u5931\u8d25",e);
		}
		super.delete(id);
	}
	
	public ScheduleJob getByID(String id) {
		ScheduleJob job = selectOne(id);
		if (job!=null)
		{
			try {
				// Status is not stored with the row but read from the scheduler on each call, and
				// NONE means no scheduler entry exists for this id.
				job.setStatus(getJobState(id));
			} catch (Exception e) {
				throw new ServiceException("\u83b7\u53d6\u4efb\u52a1\u72b6\u6001\u5931\u8d25",e);
			}
		}
		return job;
	}

	public ScheduleJob findByName(String name) {
		return getDao().findByName(name);
	}

	public List<ScheduleJob> getCurrentlyExecutingJobs() throws Exception {  
		// Job keys are entity ids, so each running context maps back to its row, and contexts with
		// no matching row are skipped. A null list from the scheduler gives null here, not an
		// empty list.
		List<JobExecutionContext> executingJobs = scheduler.getCurrentlyExecutingJobs();
        if (executingJobs!=null)
        {  
            List<ScheduleJob> jobList = new ArrayList<>(executingJobs.size());  
            for (JobExecutionContext executingJob : executingJobs) {  
                JobDetail jobDetail = executingJob.getJobDetail();  
                JobKey jobKey = jobDetail.getKey();  
                ScheduleJob job = getByID(jobKey.getName());  
                if(job!=null)
                {
                	job.setStatus(getJobState(job.getId()));
                	jobList.add(job);
                }
            }  
            return jobList;  
        }  
        return null;  
    }  
	
	@Transactional
	public void pauseJob(String jobId) throws Exception {
		Assert.notNull(jobId,"\u8981\u6682\u505c\u7684\u4efb\u52a1ID\u4e0d\u80fd\u4e3a\u7a7a");
		// Pause, resume and trigger do nothing when no scheduler entry has this id, for example
		// for a job saved without a cron expression or target bean.
		if (scheduler.checkExists(JobKey.jobKey(jobId))) {
			scheduler.pauseJob(JobKey.jobKey(jobId));
		}
	}
	
	@Transactional
	public void resumeJob(String jobId) throws Exception {
		Assert.notNull(jobId,"\u8981\u6062\u590d\u7684\u4efb\u52a1ID\u4e0d\u80fd\u4e3a\u7a7a");
		if (scheduler.checkExists(JobKey.jobKey(jobId))) {  
			scheduler.resumeJob(JobKey.jobKey(jobId));
		}  
	}
	
	@Transactional
	public void triggerJob(String jobId) throws Exception {
		Assert.notNull(jobId,"\u8981\u8fd0\u884c\u7684\u4efb\u52a1ID\u4e0d\u80fd\u4e3a\u7a7a");
		if (scheduler.checkExists(JobKey.jobKey(jobId))) {
			scheduler.triggerJob(JobKey.jobKey(jobId));
		}
	}
	
	public Trigger.TriggerState getJobState(String jobId) throws Exception {
		// The trigger carries the job id as its name, so that single trigger's state stands for
		// the job's state.
		if (scheduler.checkExists(JobKey.jobKey(jobId))) {  
            return scheduler.getTriggerState(TriggerKey.triggerKey(jobId));  
        }   
        return Trigger.TriggerState.NONE;
	}
	
	public List<ScheduleJob> checkJobState(List<ScheduleJob> jobs) throws Exception {
		// Null or empty input is returned as is; otherwise each entity's status is overwritten in
		// place.
		if (jobs!=null&&jobs.size()>0)
		{
			for (ScheduleJob job : jobs)
			{
				job.setStatus(getJobState(job.getId()));
			}
		}
		return jobs;
	}
	
	@Transactional
	private void addJob(ScheduleJob job) throws Exception {
		// A job missing a cron expression or target bean is stored but never scheduled, and no
		// error is raised.
		if (!StringUtils.isEmpty(job.getCronExpression())&&!StringUtils.isEmpty(job.getTargetBean()))
		{
			Object targetBean = SpringContextUtils.getBean(job.getTargetBean());
			if (targetBean==null)
			{
				throw new ServiceException("\u6307\u5b9a\u7684\u8ba1\u5212\u4efb\u52a1\u76ee\u6807Bean\u65e0\u6548\uff1a"+job.getTargetBean());
			}
			if (StringUtils.isEmpty(job.getTargetMethod()))
			{
				job.setTargetMethod(DEFAULT_METHOD);
			}
			
			
			//讲ScheduleJob注入到对应的bean方法来处理实体。如果没有参数，则按无参的方式处理。
			Method jobMethod=null;
			// The lookup first tries a public method taking the ScheduleJob, then a public method
			// with no parameters; if neither exists, scheduling is refused with the method name in
			// the message.
			try
			{
				jobMethod = targetBean.getClass().getMethod(job.getTargetMethod(), new Class[]{ScheduleJob.class});
			}catch(Exception ex){}
			if (jobMethod==null)
			{
				try
				{
					jobMethod = targetBean.getClass().getMethod(job.getTargetMethod(), new Class[]{});
				}catch(Exception ex)
				{
					throw new Exception("\u5728\u6307\u5b9a\u7684\u8ba1\u5212\u4efb\u52a1\u76ee\u6807Bean["+targetBean.getClass()+"]\u4e2d\u627e\u4e0d\u5230\u6267\u884c\u65b9\u6cd5\uff1a"+job.getTargetMethod(),ex);
				}
			}
			try
			{
				if(jobMethod!=null)
				{
					// The calendar bean is registered under its own name, with replace and
					// updateTriggers both false, before the trigger that refers to it is
					// scheduled.
					if (!StringUtils.isEmpty(job.getCalendarName())){
						Calendar calendar = (Calendar)SpringContextUtils.getBean(job.getCalendarName());
						if (calendar==null){
							throw new ServiceException("\u6307\u5b9a\u7684\u5de5\u4f5c\u65e5\u5386\u65e0\u6cd5\u4eceSpring\u4e2d\u83b7\u53d6\u5bf9\u5e94\u7684Bean\uff1a"+job.getCalendarName());
						}
						scheduler.addCalendar(job.getCalendarName(), calendar, false, false);
					}
					scheduler.scheduleJob(buildJobDetail(job), buildTrigger(job));
				}
			} catch (Exception e) {
				throw new ServiceException("\u6dfb\u52a0\u8ba1\u5212["+job.getName()+"]\u4efb\u52a1\u5931\u8d25",e);
			}
		}
	}
	
	@Transactional
	private void deleteJob(String jobId) throws Exception {
		if (scheduler.checkExists(JobKey.jobKey(jobId))) {  
            scheduler.deleteJob(JobKey.jobKey(jobId));  
        } 
	}
	
	private CronTrigger buildTrigger(ScheduleJob job) {
		CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(job.getCronExpression());
		// Trigger identity equals the job id, which getJobState and the state lookups rely on.
		TriggerBuilder<CronTrigger> triggerBuilder = TriggerBuilder.newTrigger().withIdentity(job.getId()).withSchedule(scheduleBuilder);
		if (job.getStartTime()!=null)
		{
			triggerBuilder.startAt(job.getStartTime());
		}else{
			// Without a start time the trigger starts at build time, and the entity records the
			// current time so callers see a start time.
			job.setStartTime(new Date());
		}
		if (job.getEndTime()!=null){
			triggerBuilder.endAt(job.getEndTime());
		}
		// Priority decides which trigger runs first when several are due at the same moment.
		triggerBuilder.withPriority(job.getPriority());
		if (!StringUtils.isEmpty(job.getCalendarName()))
		{
			triggerBuilder.modifiedByCalendar(job.getCalendarName());
		}
		return triggerBuilder.build();
	}
	
	private JobDetail  buildJobDetail(ScheduleJob job) {
		JobBuilder jobBuilder = null;
		// Concurrent jobs use JobFactory; others use StatefulJobFactory, whose
		// DisallowConcurrentExecution keeps two runs of the same job detail from overlapping.
		if (job.isConcurrent()){
			jobBuilder = JobBuilder.newJob(JobFactory.class);
		}else{
			jobBuilder = JobBuilder.newJob(StatefulJobFactory.class);
		}
		// Durable, so the job detail stays stored even when it has no trigger left.
		jobBuilder.storeDurably();
		jobBuilder.withDescription(job.getDescription());
		JobDetail jobDetail = jobBuilder.withIdentity(job.getId()).build();
	    // The whole entity travels in the data map under the key ScheduleJob, where it is
	    // available to the job when it runs.
	    jobDetail.getJobDataMap().put("ScheduleJob", job);
		return jobDetail;
	}
}
