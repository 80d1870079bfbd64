/*
 * Spring MVC controller under /jobs that adds scheduled-job behavior to a generic CRUD base. It
 * binds request dates in a fixed text format, passes each search result list through the service
 * so job states can be checked, and maps a /{op} path to service calls that pause, resume or
 * trigger a job by id, or list the running jobs.
 */
package com.bratetec.framework.plugins.jobs.web;

import com.bratetec.framework.base.annotation.Logger;
import com.bratetec.framework.commons.CesDateUtils;
import com.bratetec.framework.exception.FatalException;
import com.bratetec.framework.exception.WebUIException;
import com.bratetec.framework.plugins.jobs.dao.ScheduleJobDao;
import com.bratetec.framework.plugins.jobs.entity.ScheduleJob;
import com.bratetec.framework.plugins.jobs.service.ScheduleJobService;
import com.bratetec.framework.springmvc.web.BaseEntityDaoServiceCRUDController;

import java.beans.PropertyEditorSupport;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 计划任务管理
 */
@Logger(model = "计划任务管理")
@Controller
@RequestMapping(value = "/jobs")
public class JobController extends
		BaseEntityDaoServiceCRUDController<ScheduleJob, String, ScheduleJobDao, ScheduleJobService> {

	@InitBinder
	protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) throws Exception {
		// Dates are shown as yyyy-MM-dd HH:mm:ss, and an empty string is shown for null.
		binder.registerCustomEditor(Date.class, new PropertyEditorSupport() {
			@Override
			public String getAsText() {
				Date value = (Date) getValue();
				return (value != null ? CesDateUtils.toString(value, "yyyy-MM-dd HH:mm:ss") : "");
			}

			@Override
			public void setAsText(String text) throws IllegalArgumentException {
				Date date = null;
				// For null or empty text setValue is never called, so the field gets no date from
				// this input.
				if (StringUtils.isNotEmpty(text)) {
					try {
						// Both a full timestamp and a date-only string are accepted, tried in the
						// listed order.
						date = CesDateUtils.parseDate(text, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
						setValue(date);
					} catch (ParseException e) {
						// The binder expects editors to signal bad text with
						// IllegalArgumentException, so the parse failure is wrapped.
						throw new IllegalArgumentException("错误的日期字符串！", e);
					}
				}
			}
		});
	}

	@Override
	protected List<ScheduleJob> afterProcessSearch(List<ScheduleJob> list) {
		try {
			// Hook on the inherited search, and any failure of the state check becomes a
			// WebUIException.
			return getService().checkJobState(list);
		} catch (Exception e) {
			throw new WebUIException("获取任务状态失败", e);
		}
	}

	@Logger(action = "操作计划任务", logger = "${op}：${model.id}")
	@ResponseBody
	@RequestMapping(value = "/{op}")
	public Object job(@PathVariable ScheduleJobService.OP op, ScheduleJob model) throws FatalException {
		try {
			switch (op) {
			case pause:
				getService().pauseJob(model.getId());
				return model;
			case resume:
				getService().resumeJob(model.getId());
				return model;
			case runOnce:
				getService().triggerJob(model.getId());
				return model;
			case getRunJobs:
				// Unlike the other cases, this returns the service's list of running jobs, not the
				// model.
				return getService().getCurrentlyExecutingJobs();
			default:
				throw new FatalException("无效指令:" + op);
			}
		} catch (Exception e) {
			throw new WebUIException("计划任务操作失败", e);
		}
	}

}
