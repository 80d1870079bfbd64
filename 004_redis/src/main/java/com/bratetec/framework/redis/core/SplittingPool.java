/*
 * Supplies Jedis connections split into a master and a slave.
 */
package com.bratetec.framework.redis.core;

import redis.clients.jedis.Jedis;

/**
 * 读写分离的连接池，分别提供主库和从库的连接
 * 
 */
public interface SplittingPool {

	Jedis getMaster();
	
	Jedis getSlave();

}
