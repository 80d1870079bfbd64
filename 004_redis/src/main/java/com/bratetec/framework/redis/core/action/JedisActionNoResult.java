/*
 * Callback that runs on a Jedis connection without returning anything.
 */
package com.bratetec.framework.redis.core.action;

import redis.clients.jedis.Jedis;

/**
 * 不带返回值的Jedis操作
 * 
 */
public interface JedisActionNoResult {
	public void action(Jedis jedis);
}
