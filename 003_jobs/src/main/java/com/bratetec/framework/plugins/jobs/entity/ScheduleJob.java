/*
 * Persistent definition of a scheduled task, mapped to the table schedule_job. It records when the
 * task runs (cron, start and end, calendar, priority, concurrency) and which Spring bean and
 * method run it. JobAnnotationProcessor fills it from @Job annotations, and JobFactory reads
 * targetBean and targetMethod at run time. status is filled from Quartz but never stored.
 */
package com.bratetec.framework.plugins.jobs.entity;

import com.bratetec.framework.base.entity.BaseEntity;
import com.bratetec.framework.mybatis.dao.UUIDGenId;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.quartz.Trigger;

import tk.mybatis.mapper.annotation.KeySql;

/**
 * 计划任务
 */
@Table(name = "schedule_job")
public class ScheduleJob extends BaseEntity<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * A string key; when it is null at insert, the common Mapper fills it from UUIDGenId.
	 */
	@Id
	@KeySql(genId = UUIDGenId.class)
	private String id;

	/**
	 * 任务名称
	 */
	private String name;

	/**
	 * 描述
	 */
	private String description;

	/**
	 * cron表达式
	 */
	private String cronExpression;

	/**
	 * 启动时间
	 */
	private Date startTime;

	/**
	 * 结束时间
	 */
	private Date endTime;

	/**
	 * 执行任务的Spring Bean名称
	 */
	private String targetBean;

	/**
	 * 执行任务的方法名，缺省为doJob
	 */
	private String targetMethod;

	/**
	 * 关联的Quartz Calendar的Bean名称
	 */
	private String calendarName;

	/**
	 * 优先级，默认是5
	 */
	@Column
	private int priority = 5;

	/**
	 * 是否允许并发运行
	 */
	@Column
	private boolean concurrent;

	/**
	 * Quartz中的任务状态，不保存
	 */
	@Transient
	private Trigger.TriggerState status;

	@Override
	public String getId() {
		return id;
	}

	/**
	 * 空串视为没有ID（新增），与ScheduleJobService.save的判断一致
	 */
	@Override
	public void setId(String id) {
		// An empty string becomes null so the key generator creates an id on insert; any other
		// value, including one made of spaces, is kept as given.
		this.id = "".equals(id) ? null : id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getTargetBean() {
		return targetBean;
	}

	public void setTargetBean(String targetBean) {
		this.targetBean = targetBean;
	}

	/**
	 * Returns null when no method has been set; this class applies no default itself.
	 */
	public String getTargetMethod() {
		return targetMethod;
	}

	public void setTargetMethod(String targetMethod) {
		this.targetMethod = targetMethod;
	}

	public String getCalendarName() {
		return calendarName;
	}

	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Any int is accepted; there is no range check here.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isConcurrent() {
		return concurrent;
	}

	/**
	 * Defaults to false when never set.
	 */
	public void setConcurrent(boolean concurrent) {
		this.concurrent = concurrent;
	}

	/**
	 * Null unless a caller fills it from the scheduler's current trigger state.
	 */
	public Trigger.TriggerState getStatus() {
		return status;
	}

	public void setStatus(Trigger.TriggerState status) {
		this.status = status;
	}
}
