/*
 * Builds a JedisOperation for one server mode, with or without an explicit database id.
 */
package com.bratetec.framework.redis.core.builder;

import com.bratetec.framework.redis.core.JedisOperation;
import com.bratetec.framework.redis.core.config.Configuration;

public interface JedisTemplateBuilder {
	
	/**
	 * 单机还是主从还是哨兵，集群模式？
	 * @return
	 */
	public Configuration.ServerMode getMode();

	public JedisOperation buildJedisTemplate();
	
	public JedisOperation buildJedisTemplate(final int dbid);
	
}
