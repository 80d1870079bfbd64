/*
 * Looks up a RedisManager by name space; also offers destory.
 */
package com.bratetec.framework.redis.cache;

public interface RedisMaster {

	RedisManager getManager(String nameSpace);

	void destory();

}
