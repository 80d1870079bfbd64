package com.bratetec.framework.plugins.jobs;

import org.quartz.DisallowConcurrentExecution;

/**
 * 不允许并发执行的任务工厂
 */
@DisallowConcurrentExecution
public class StatefulJobFactory extends JobFactory {

}
