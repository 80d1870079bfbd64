/*
 * Data access for ScheduleJob rows keyed by string id, adding a lookup by job name.
 */
package com.bratetec.framework.plugins.jobs.dao;

import com.bratetec.framework.mybatis.dao.BaseDao;
import com.bratetec.framework.plugins.jobs.entity.ScheduleJob;

public interface ScheduleJobDao extends BaseDao<ScheduleJob,String> {

	public ScheduleJob findByName(String name);
}
