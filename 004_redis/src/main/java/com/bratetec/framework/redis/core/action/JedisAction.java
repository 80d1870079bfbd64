/*
 * Callback that runs on a Jedis connection and returns a result.
 */
package com.bratetec.framework.redis.core.action;

import redis.clients.jedis.Jedis;

public interface JedisAction<T> {
	public T action(Jedis jedis);
}
