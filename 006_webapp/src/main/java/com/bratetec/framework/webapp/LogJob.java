/*
 * Scheduled-job target whose run only writes one info log line, stamped with the current time.
 */
package com.bratetec.framework.webapp;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 程序自带的计划任务目标Bean：每次运行在日志中记一行（targetBean=logJob，方法缺省 doJob）
 */
@Component("logJob")
public class LogJob {

	private final static Logger logger = LoggerFactory.getLogger(LogJob.class);

	public void doJob() {
		// The {} placeholder lets SLF4J format the date only when info logging is enabled.
		logger.info("logJob fired at {}", new Date());
	}
}
