/*
 * Extends Spring's SchedulerFactoryBean so that, when a CuratorSemaphoreManager bean is present,
 * the Quartz job store locks through CuratorSemaphore unless the properties already name a lock
 * handler.
 */
package com.bratetec.framework.plugins.jobs.support;

import com.bratetec.framework.commons.CesClassUtils;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * 可以根据集群环境进行锁定的SchedulerFactoryBean。<br>
 * 注意：存在CuratorSemaphoreManager且未配置org.quartz.jobStore.lockHandler.class时，自动使用CuratorSemaphore<br>
 */
public class ClusterSchedulerFactoryBean extends SchedulerFactoryBean {

	private final static Logger logger = LoggerFactory.getLogger(ClusterSchedulerFactoryBean.class);
	
	private final static String LOCK_HANDLER_CLASS="org.quartz.jobStore.lockHandler.class";
	
	/**
	 * Optional; without a manager the factory behaves exactly as its parent.
	 */
	@Autowired(required=false)
	private CuratorSemaphoreManager manager;

	public void setManager(CuratorSemaphoreManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		if (manager!=null)
		{
			try{
				// Reads the parent's private quartzProperties by reflection; it is null when no
				// properties were set, and then nothing is added.
				Properties props = (Properties)CesClassUtils.getField(this, "quartzProperties");
				if (props!=null)
				{
					if (!props.containsKey(LOCK_HANDLER_CLASS))
					{
						props.setProperty(LOCK_HANDLER_CLASS, CuratorSemaphore.class.getCanonicalName());
					}
				}
			}catch(Exception e){
				logger.warn("\u627e\u5230\u4e86CuratorSemaphoreManager\uff0c\u4f46\u662f\u4e0d\u80fd\u521d\u59cb\u5316CuratorSemaphore\uff01",e);
			}
		}
		// Must run after the property is set, because the parent builds the scheduler from these
		// properties here; a reflection failure is only logged and the configured locking stays in
		// place.
		super.afterPropertiesSet();
	}
}
