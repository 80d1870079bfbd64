package com.bratetec.framework.redis.core;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Tuple;

/**
 * Redis基本操作接口
 */
public interface JedisOperation {
	
	/**
	 * Redis answers 1 when the timeout was set and 0 when the key does not exist.
	 */
	Long expire(String key, int seconds);
	
	Long expire(byte[] key, int seconds);
	
	/**
	 * 获取当前dbsize
	 * @return
	 */
	public Long dbsize();

	/**
	 * 清空当前DB
	 */
	public void flushDB();
	
	void destory();
	
	/**
	 * 返回当前key的剩余过期时间
	 * @param key
	 * @return
	 */
	public Long ttl(byte[] key);
	
	/**
	 * 返回当前key的剩余过期时间
	 * @param key
	 * @return
	 */
	public Long ttl(String key);
	
	/**
	 * 删除key
	 * @param key 有可能是多个key
	 * @return
	 */
	public Boolean del(byte[]... key);
	
	/**
	 * 删除key
	 * @param key 有可能是多个key
	 * @return
	 */
	public Boolean del(String... key);
	
	/**
	 * Returns null when the key is missing.
	 */
	public byte[] get(byte[] key);
	
	/**
	 * 获取存储
	 */
	public String get(String key);
	
	/**
	 * Results follow the order of the keys, with null for each missing key. For example, mget(a,
	 * x, b) with x missing gives [va, null, vb].
	 */
	public List<byte[]> mget(final byte[]... keys);
	
	public List<String> mget(final String... keys);
	
	/**
	 * 
	 * =================================================================================================
	 * 简单存储String 操作<value>
	 * 
	 * 
	 * ==================================================================================================
	 */
	
	/**
	 * 添加存储
	 * @param key
	 * @param value
	 */
	public void set(final byte[] key, final byte[] value);
	
	/**
	 * 添加存储
	 * @param key
	 * @param value
	 */
	public void setex(final byte[] key, final byte[] value, final int seconds);
	
	/**
	 * 添加存储，单位为毫秒
	 * @param key
	 * @param value
	 */
	public void psetex(final byte[] key, final byte[] value, final long milliseconds);


	/**
	 * 添加一个集合中不存在的key
	 */
	public Boolean setnx(final byte[] key, final byte[] value);
	
	/**
	 * 添加一个集合中不存在的key<br>
	 * 并且设置过期时间
	 */
	public Boolean setnxex(final byte[] key, final byte[] value, final int seconds);
	
	
	/**
	 * 设置Key的值，并且返回一个旧值
	 */
	public byte[] getSet(final byte[] key, final byte[] value);
	
	/**
	 * 返回匹配的keys
	 */
	public Set<byte[]> keys(byte[] pattern);
	
	/**
	 * 
	 * 返回匹配的keys
	 */
	public Set<String> keys(String pattern);
	
	/**
	 * A missing key counts as 0, so the first incr returns 1. A value that is not an integer makes
	 * Redis reply with an error.
	 */
	public Long incr(byte[] key);
	
	public Long incrBy(byte[] key, long increment);
	
	/**
	 * Adds a double; a negative increment subtracts.
	 */
	public Double incrByFloat(byte[] key, double increment);
	
	public Long decr(byte[] key);
	
	/**
	 * Subtracts the amount, e.g. decrBy on a value of 12 by 5 leaves 7.
	 */
	public Long decrBy(byte[] key, long decrement);
	
	
	/**
	 * 
	 * =================================================================================================
	 * 
	 * 简单存储Map 操作<value>
	 * 
	 * 
	 * ==================================================================================================
	 */
	
	/**
	 * 获取map中的field
	 * @param key
	 * @param field
	 */
	public byte[] hget(final byte[] key, final byte[] field);
	
	/**
	 * 获取map中的field
	 * @param key
	 * @param field
	 */
	public String hget(final String key, final String field);

	/**
	 * Values come back in field order, with null for fields that are absent.
	 */
	public List<byte[]> hmget(final byte[] key, final byte[]... fields);

	public List<String> hmget(final String key, final String... fields);
	
	/**
	 * byte[] keys compare by identity, so get() with a freshly built array never matches; iterate
	 * the entries instead.
	 */
	public Map<byte[], byte[]> hgetAll(final byte[] key);
	
	public Map<String, String> hgetAll(final String key);
	
	/**
	 * 设置map中的field
	 * @param key
	 * @param field
	 */
	public void hset(final byte[] key, final byte[] field, final byte[] value);

	/**
	 * 设置map中的多个field
	 * @param key
	 * @param hash
	 */
	public void hmset(final byte[] key, final Map<byte[], byte[]> hash);
	
	/**
	 * 添加一个集合中不存在的field <br>
	 * 如果集合存在，并且field字段存在，这不会进行添加
	 */
	public Boolean hsetnx(final byte[] key, final byte[] field, final byte[] value);

	/**
	 * A missing hash or field starts from 0, so hincrBy by 3 on a new field returns 3.
	 */
	public Long hincrBy(final byte[] key, final byte[] field, final long increment);

	public Double hincrByFloat(final byte[] key, final byte[] field, final double increment);
	
	/**
	 * Returns how many of the listed fields actually existed and were removed.
	 */
	public Long hdel(final byte[] key, final byte[]... fields);
	
	public Boolean hexists(final byte[] key, final byte[] field);
	
	public Boolean hexists(final String key, final String field);
	
	/**
	 * Same identity rule as hgetAll: contains() with a new byte[] never finds a member.
	 */
	public Set<byte[]> hkeys(final byte[] key);
	
	public Set<String> hkeys(final String key);
	
	/**
	 * Returns 0 for a key that does not exist.
	 */
	public Long hlen(final byte[] key);
	
	public Long hlen(final String key);
	
	/**
	 * 
	 * =================================================================================================
	 * List 操作 <value>
	 * 
	 * 
	 * ==================================================================================================
	 */
	
	public Long lpush( final byte[] key, final byte[]... values);
	
	/**
	 * Values go to the head one after another, so lpush(k, a, b) leaves b before a. Returns the
	 * list length after the push.
	 */
	public Long lpush( final String key, final String... values);
	
	public Long rpush( final byte[] key, final byte[]... values);

	public Long rpush( final String key, final String... values);

	/**
	 * Returns null when the list is empty or missing.
	 */
	public byte[] rpop(final byte[] key);

	/**
	 * The Redis BRPOP timeout is in seconds, and 0 waits without limit. Note that timeout comes
	 * first here but last in brpoplpush.
	 */
	public byte[] brpop(int timeout, final byte[] key);

	/**
	 * Moves the tail of srcKey to the head of dstKey in one step. When both keys are the same,
	 * this rotates the list.
	 */
	public byte[] rpoplpush(final byte[] srcKey, final byte[] dstKey);

	public byte[] brpoplpush(byte[] source, byte[] destination, int timeout);


	/**
	 * Returns 0 for a key that does not exist.
	 */
	public Long llen(final byte[] key);

	public Long llen(final String key);

	/**
	 * Negative indexes count from the tail, with -1 the last element. An index out of range gives
	 * null.
	 */
	public byte[] lindex(final byte[] key, final long index);

	public String lindex(final String key, final long index);

	/**
	 * stop is inclusive and may be negative, so lrange(k, 0, -1) returns the whole list.
	 */
	public List<byte[]> lrange(final byte[] key, final int start, final int stop);

	public List<String> lrange(final String key, final int start, final int stop);

	/**
	 * 截断List,只保留指定范围内的List
	 * @param key
	 * @param start 略过几个头元素
	 * @param stop  
	 */
	public void ltrim(final byte[] key, final int start, final int stop);
	
	/**
	 * 从左侧截断List
	 * @param key
	 * @param count
	 */
	public void ltrimFromLeft(final byte[] key, final int count);
	
	/**
	 * 删除第一个值为value的元素
	 * @param key
	 * @param value
	 * @return
	 */
	public Boolean lremFirst(byte[] key, byte[] value);
	
	/**
	 * Removes every element equal to value, where lremFirst removes only the first.
	 */
	public Boolean lremAll(byte[] key, byte[] value);

	/**
	 * 
	 * 对集合操作
	 * ==================================================================================================
	 */
	
	public Boolean sadd(final byte[] key, final byte[] member);
	
	/**
	 * 获取集合成员
	 * @param key
	 */
	public Set<byte[]> smembers(byte[] key);
	
	/**
	 * 获取集合成员
	 * @param key
	 */
	public Set<String> smembers(String key);
	
	/**
	 * 添加有序集合成员
	 * 1.zadd
	 * @param key
	 */
	public Boolean zadd(byte[] key, double score, byte[] member);

	/**
	 * 2.zscore
	 * @param key
	 */
	public Double zscore(byte[] key, byte[] member);
	
	/**
	 * Returns null when the member is not in the set.
	 */
	public Double zscore(String key, String member);
	
	/**
	 * 3.zrank
	 * @param key
	 */
	public Long zrank(byte[] key, byte[] member);
	
	/**
	 * 3.zrank
	 * @param key
	 */
	public Long zrank(String key, String member);
	
	/**
	 * 4.zrevrank
	 * @param key
	 */
	public Long zrevrank(byte[] key, byte[] member);
	
	/**
	 * 4.zrevrank
	 * @param key
	 */
	public Long zrevrank(String key, String member);
	
	/**
	 * 获取集合内元素个数
	 * @param key
	 */
	public Long zcount(byte[] key, final double min, final double max);
	
	/**
	 * 获取集合内元素个数
	 * @param key
	 */
	public Long zcount(String key, final double min, final double max);
	
	/**
	 * 5.zrange
	 * @param key
	 */
	public Set<byte[]> zrange(byte[] key, final int start, final int stop);
	
	/**
	 * 5.zrange
	 * @param key
	 */
	public Set<String> zrange(String key, final int start, final int stop);
	
	/**
	 * 6.
	 * 带score的zrange
	 * @param key
	 */
	public Set<Tuple> zrangeWithScores(byte[] key, final int start, final int stop);
	
	/**
	 * 6.
	 * 带score的zrange
	 * @param key
	 */
	public Set<Tuple> zrangeWithScores(String key, final int start, final int stop);
	
	/**
	 * 7.zrevrange
	 * @param key
	 */
	public Set<byte[]> zrevrange(byte[] key, final int start, final int stop);
	
	/**
	 * 7.zrevrange
	 * @param key
	 */
	public Set<String> zrevrange(String key, final int start, final int stop);
	
	/**
	 * 8.zrevrangeWithScores
	 * @param key
	 */
	public Set<Tuple> zrevrangeWithScores(byte[] key, final int start, final int stop);
	
	/**
	 * 8.zrevrangeWithScores
	 * @param key
	 */
	public Set<Tuple> zrevrangeWithScores(String key, final int start, final int stop);
	
	/**
	 * 9.zrangeByScore
	 * @param key
	 */
	public Set<byte[]> zrangeByScore(byte[] key, final double min, final double max);
	
	/**
	 * 9.zrangeByScore
	 * @param key
	 */
	public Set<String> zrangeByScore(String key, final double min, final double max);
	
	/**
	 * 10.zrangeByScoreWithScores
	 * @param key
	 */
	public Set<Tuple> zrangeByScoreWithScores(byte[] key, final double min, final double max);
	
	/**
	 * 10.zrangeByScoreWithScores<br>
	 * 通过Score的值获取范围内集合
	 * @param key
	 */
	public Set<Tuple> zrangeByScoreWithScores(String key, final double min, final double max);
	
	/**
	 * 11.zrevrangeByScore
	 * @param key
	 */
	public Set<byte[]> zrevrangeByScore(byte[] key, final double max, final double min);
	
	/**
	 * 11.zrevrangeByScore
	 * @param key
	 */
	public Set<String> zrevrangeByScore(String key, final double max, final double min);
	
	/**
	 * 12.zrevrangeByScoreWithScores
	 * @param key
	 */
	public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, final double max, final double min);
	
	/**
	 * 12.zrevrangeByScoreWithScores
	 * @param key
	 */
	public Set<Tuple> zrevrangeByScoreWithScores(String key, final double max, final double min);

	/**
	 * Removes one member; a missing member or key removes nothing.
	 */
	public Boolean zrem(byte[] key, final byte[] member);
	
	/**
	 * 13.zremrangeByScore
	 * 移除有序集 key 中，指定分数（score）区间内的所有成员。
     * 区间分数由 start 和 end 指定
	 * @param key
	 */
	public Long zremByScore(byte[] key, double start, double end);
	
	/**
	 * 14.zremrangeByRank<br>
	 * 移除有序集 key 中，指定排名(rank)区间内的所有成员 <br>
     * 区间分别以下标参数 start 和 stop 指出，包含 start 和 stop <br>
     * 在内。下标参数 start 和 stop 都以 0 为底<br>
     * 下标参数可以是负数,-1 表示最后一个成员
     * <br>
	 * @param key 
	 */
	public Long zremByRank(byte[] key, long start, long end);
	
	/**
	 * 获取集合元素个数
	 * @param key
	 * @return
	 */
	public Long zcard(byte[] key);
	
	/**
	 * 获取集合元素个数
	 * @param key
	 * @return
	 */
	public Long zcard(String key);
}
