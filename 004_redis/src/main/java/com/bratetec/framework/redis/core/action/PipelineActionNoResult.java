/*
 * Callback that queues commands on a Pipeline and returns nothing.
 */
package com.bratetec.framework.redis.core.action;

import redis.clients.jedis.Pipeline;

/**
 * 该类型必须是没有返回值的<br>
 * 所以该模板中可以封装多个查询实体，以及值。
 * 
 */
public interface PipelineActionNoResult {
	public void action(Pipeline pipeline);
}
