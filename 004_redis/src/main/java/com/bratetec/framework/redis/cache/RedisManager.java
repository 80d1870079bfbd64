package com.bratetec.framework.redis.cache;

import java.util.Set;

/**
 * Redis存储管理器<br>
 * 作用：管理然后存储方式
 * 
 *
 */
public interface RedisManager {
	/**
	 * Identifies this manager; RedisMaster.getManager hands out managers by a name space string.
	 */
	public String getName();

	/**
	 * The time-to-live is given in whole seconds as an int, so it cannot exceed Integer.MAX_VALUE
	 * seconds.
	 */
	void expire(byte[] key, int seconds);

	void expire(String key, int seconds);

	/**
	 * The expiry check comes in byte[] and String key forms, like every other operation here.
	 */
	boolean isExpire(byte[] key);

	boolean isExpire(String key);

	/**
	 * 获取存储
	 * 
	 * @param key
	 *            英文名称
	 * @return byte[]
	 */
	byte[] get(byte[] key);

	/**
	 * 获取存储
	 * 
	 * @param key
	 *            英文名称
	 * @return Object
	 */
	Object get(String key);

	/**
	 * 添加存储
	 * 
	 * @param key
	 *            英文名称
	 * @param value
	 *            要存储的值
	 */
	void set(byte[] key, byte[] value);

	/**
	 * 添加存储
	 * 
	 * @param key
	 *            英文名称
	 * @param value
	 *            要存储的值
	 */
	void set(byte[] key, byte[] value, int seconds);

	/**
	 * 添加存储
	 * 
	 * @param key
	 *            英文名称
	 * @param value
	 *            要存储的值
	 */
	void set(String key, Object value);

	/**
	 * 添加存储
	 * 
	 * @param key
	 *            英文名称
	 * @param value
	 *            要存储的值
	 */
	void set(String key, Object value, int seconds);

	/**
	 * 删除key
	 * 
	 * @param key
	 */
	void del(byte[]... key);

	/**
	 * 删除key
	 * 
	 * @param key
	 */
	void del(String... key);

	/**
	 * 清除当前DB
	 * 
	 */
	void flushDB();

	/**
	 * 获取当前DB的大小
	 * 
	 */
	Long dbSize();

	/**
	 * 查询当前DB的Key
	 * 
	 */
	Set<byte[]> keys(byte[] pattern);

	/**
	 * 查询当前DB的Key
	 * 
	 */
	Set<String> keys(String pattern);

	/**
	 * 销毁连接池
	 */
	void destory();
}
