/*
 * Callback given a Pipeline that returns a list of objects.
 */
package com.bratetec.framework.redis.core.action;

import java.util.List;

import redis.clients.jedis.Pipeline;

public interface PipelineAction {
	public List<Object> action(Pipeline pipeline);
}
