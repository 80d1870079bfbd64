/*
 * Leaves pool creation to subclasses and wraps each new pool in a BinaryJedisTemplate, using
 * either the stored db or a given database id.
 */
package com.bratetec.framework.redis.core.builder;

import com.bratetec.framework.redis.core.BinaryJedisTemplate;
import com.bratetec.framework.redis.core.JedisOperation;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

/**
 * 包含JedisTemplateBuilder的通用逻辑的抽象类<br>
 * 实现JedisTemplate的创建过程。<br>
 * 为不同的子类添加模版方法<br>
 * 
 */
public abstract class AbstractJedisTemplateBuilder implements JedisTemplateBuilder {
	protected int db;

	public int getDb() {
		return db;
	}

	public void setDb(int db) {
		this.db = db;
	}

	protected abstract Pool<Jedis> buildJedisPool(final int dbid);

	/**
	 * Each call builds a fresh pool; nothing is cached, so repeated calls create separate pools.
	 */
	@Override
	public JedisOperation buildJedisTemplate() {
		return new BinaryJedisTemplate(buildJedisPool(this.db));
	}

	@Override
	public JedisOperation buildJedisTemplate(int dbid) {
		return new BinaryJedisTemplate(buildJedisPool(dbid));
	}

}
