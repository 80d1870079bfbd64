/*
 * Implements JedisOperation by forwarding each call to one JedisCluster client given in the
 * constructor. That client is the only state, and every method shares it. Most methods pass
 * arguments and replies through unchanged. Several methods turn the integer reply of a write into
 * a Boolean, with 1 meaning the change was applied. The multi-key del and both mget overloads make
 * one single-key call per key. keys(String) round-trips through bytes with SafeEncoder. destory
 * closes the client and rethrows its IOException as an unchecked JedisException.
 */
package com.bratetec.framework.redis.core.cluster;

import com.bratetec.framework.redis.core.JedisCluster;
import com.bratetec.framework.redis.core.JedisOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Tuple;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.util.SafeEncoder;

/**
 * 基于集群客户端JedisCluster的Redis操作模板<br>
 * 多个key的del、mget逐个key执行；keys、dbsize、flushDB作用于全部主节点。
 */
public class ClusterJedisTemplate implements JedisOperation {

	/**
	 * Option words for SET, encoded once and reused by setnxex so each call does not re-encode
	 * them.
	 */
	private static final byte[] NX = SafeEncoder.encode("NX");
	private static final byte[] EX = SafeEncoder.encode("EX");

	/**
	 * The client that every operation in this template goes through.
	 */
	private JedisCluster jedisCluster;

	public ClusterJedisTemplate(JedisCluster jedisCluster) {
		this.jedisCluster = jedisCluster;
	}

	public JedisCluster getJedisCluster() {
		return jedisCluster;
	}

	@Override
	public Long expire(String key, int seconds) {
		return jedisCluster.expire(key, seconds);
	}

	@Override
	public Long expire(byte[] key, int seconds) {
		return jedisCluster.expire(key, seconds);
	}

	@Override
	public Long dbsize() {
		return jedisCluster.dbSize();
	}

	@Override
	public void flushDB() {
		jedisCluster.flushDB();
	}

	@Override
	public void destory() {
		// close declares IOException. Wrapping it keeps destory free of checked exceptions for
		// callers of the interface.
		try {
			jedisCluster.close();
		} catch (IOException e) {
			throw new JedisException(e);
		}
	}

	@Override
	public Long ttl(byte[] key) {
		return jedisCluster.ttl(key);
	}

	@Override
	public Long ttl(String key) {
		return jedisCluster.ttl(key);
	}

	@Override
	public Boolean del(byte[]... keys) {
		// Sums the per-key delete counts. Each single-key del reports 1 if the key existed and 0
		// if not.
		long count = 0;
		for (byte[] key : keys) {
			count += jedisCluster.del(key);
		}
		// True only when every key was deleted. With keys a, b, c where only a and b exist, count
		// is 2, not 3, so the result is false even though two keys were removed. An empty array
		// gives false. A repeated key also gives false, because its second delete counts 0.
		return keys.length > 0 && count == keys.length;
	}

	@Override
	public Boolean del(String... keys) {
		// Encodes the strings with SafeEncoder and reuses the byte[] version, so the same
		// all-deleted rule applies.
		return del(SafeEncoder.encodeMany(keys));
	}

	@Override
	public byte[] get(byte[] key) {
		return jedisCluster.get(key);
	}

	@Override
	public String get(String key) {
		return jedisCluster.get(key);
	}

	@Override
	public List<byte[]> mget(byte[]... keys) {
		// One get per key, so the list has the same length and order as keys, holding whatever get
		// returns for each key.
		List<byte[]> values = new ArrayList<byte[]>(keys.length);
		for (byte[] key : keys) {
			values.add(jedisCluster.get(key));
		}
		return values;
	}

	@Override
	public List<String> mget(String... keys) {
		// Same per-key lookup as the byte[] overload. Positions match the input keys.
		List<String> values = new ArrayList<String>(keys.length);
		for (String key : keys) {
			values.add(jedisCluster.get(key));
		}
		return values;
	}

	@Override
	public void set(byte[] key, byte[] value) {
		jedisCluster.set(key, value);
	}

	@Override
	public void setex(byte[] key, byte[] value, int seconds) {
		// The interface takes the value before the seconds; the client call takes the seconds
		// before the value.
		jedisCluster.setex(key, seconds, value);
	}

	@Override
	public void psetex(byte[] key, byte[] value, long milliseconds) {
		// Same argument reordering as setex, with the expiry in milliseconds.
		jedisCluster.psetex(key, milliseconds, value);
	}

	@Override
	public Boolean setnx(byte[] key, byte[] value) {
		// True only when the reply is 1, meaning the key did not exist and was set.
		return jedisCluster.setnx(key, value) == 1;
	}

	@Override
	public Boolean setnxex(byte[] key, byte[] value, int seconds) {
		// SET with NX and EX sets the value and the expiry in one command, only if the key is
		// absent. The reply is "OK" on success and not "OK" otherwise. Comparing from the literal
		// side means a null reply gives false.
		return "OK".equals(jedisCluster.set(key, value, NX, EX, seconds));
	}

	@Override
	public byte[] getSet(byte[] key, byte[] value) {
		return jedisCluster.getSet(key, value);
	}

	@Override
	public Set<byte[]> keys(byte[] pattern) {
		return jedisCluster.keys(pattern);
	}

	@Override
	public Set<String> keys(String pattern) {
		// A HashSet of decoded strings. Byte keys that decode to the same string collapse into one
		// entry.
		Set<String> keys = new HashSet<String>();
		// The pattern is encoded to bytes, matched through the byte[] keys call, and each matching
		// key is decoded back with SafeEncoder.
		for (byte[] key : jedisCluster.keys(SafeEncoder.encode(pattern))) {
			keys.add(SafeEncoder.encode(key));
		}
		return keys;
	}

	@Override
	public Long incr(byte[] key) {
		return jedisCluster.incr(key);
	}

	@Override
	public Long incrBy(byte[] key, long increment) {
		return jedisCluster.incrBy(key, increment);
	}

	@Override
	public Double incrByFloat(byte[] key, double increment) {
		return jedisCluster.incrByFloat(key, increment);
	}

	@Override
	public Long decr(byte[] key) {
		return jedisCluster.decr(key);
	}

	@Override
	public Long decrBy(byte[] key, long decrement) {
		return jedisCluster.decrBy(key, decrement);
	}

	@Override
	public byte[] hget(byte[] key, byte[] field) {
		return jedisCluster.hget(key, field);
	}

	@Override
	public String hget(String key, String field) {
		return jedisCluster.hget(key, field);
	}

	@Override
	public List<byte[]> hmget(byte[] key, byte[]... fields) {
		return jedisCluster.hmget(key, fields);
	}

	@Override
	public List<String> hmget(String key, String... fields) {
		return jedisCluster.hmget(key, fields);
	}

	@Override
	public Map<byte[], byte[]> hgetAll(byte[] key) {
		return jedisCluster.hgetAll(key);
	}

	@Override
	public Map<String, String> hgetAll(String key) {
		return jedisCluster.hgetAll(key);
	}

	@Override
	public void hset(byte[] key, byte[] field, byte[] value) {
		jedisCluster.hset(key, field, value);
	}

	@Override
	public void hmset(byte[] key, Map<byte[], byte[]> hash) {
		jedisCluster.hmset(key, hash);
	}

	@Override
	public Boolean hsetnx(byte[] key, byte[] field, byte[] value) {
		// True only when the field was newly created. An existing field is left unchanged, and the
		// result is false.
		return jedisCluster.hsetnx(key, field, value) == 1;
	}

	@Override
	public Long hincrBy(byte[] key, byte[] field, long increment) {
		return jedisCluster.hincrBy(key, field, increment);
	}

	@Override
	public Double hincrByFloat(byte[] key, byte[] field, double increment) {
		return jedisCluster.hincrByFloat(key, field, increment);
	}

	@Override
	public Long hdel(byte[] key, byte[]... fields) {
		return jedisCluster.hdel(key, fields);
	}

	@Override
	public Boolean hexists(byte[] key, byte[] field) {
		return jedisCluster.hexists(key, field);
	}

	@Override
	public Boolean hexists(String key, String field) {
		return jedisCluster.hexists(key, field);
	}

	@Override
	public Set<byte[]> hkeys(byte[] key) {
		return jedisCluster.hkeys(key);
	}

	@Override
	public Set<String> hkeys(String key) {
		return jedisCluster.hkeys(key);
	}

	@Override
	public Long hlen(byte[] key) {
		return jedisCluster.hlen(key);
	}

	@Override
	public Long hlen(String key) {
		return jedisCluster.hlen(key);
	}

	@Override
	public Long lpush(byte[] key, byte[]... values) {
		return jedisCluster.lpush(key, values);
	}

	@Override
	public Long lpush(String key, String... values) {
		return jedisCluster.lpush(key, values);
	}

	@Override
	public Long rpush(byte[] key, byte[]... values) {
		return jedisCluster.rpush(key, values);
	}

	@Override
	public Long rpush(String key, String... values) {
		return jedisCluster.rpush(key, values);
	}

	@Override
	public byte[] rpop(byte[] key) {
		return jedisCluster.rpop(key);
	}

	@Override
	public byte[] brpop(int timeout, byte[] key) {
		// BRPOP replies with a two-element list: the key that was popped from, then the value.
		List<byte[]> pair = jedisCluster.brpop(timeout, key);
		// A null or empty reply means the timeout passed with nothing to pop, so null is returned.
		// Otherwise only the value at index 1 is kept.
		return pair == null || pair.isEmpty() ? null : pair.get(1);
	}

	@Override
	public byte[] rpoplpush(byte[] srcKey, byte[] dstKey) {
		return jedisCluster.rpoplpush(srcKey, dstKey);
	}

	@Override
	public byte[] brpoplpush(byte[] source, byte[] destination, int timeout) {
		return jedisCluster.brpoplpush(source, destination, timeout);
	}

	@Override
	public Long llen(byte[] key) {
		return jedisCluster.llen(key);
	}

	@Override
	public Long llen(String key) {
		return jedisCluster.llen(key);
	}

	@Override
	public byte[] lindex(byte[] key, long index) {
		return jedisCluster.lindex(key, index);
	}

	@Override
	public String lindex(String key, long index) {
		return jedisCluster.lindex(key, index);
	}

	@Override
	public List<byte[]> lrange(byte[] key, int start, int stop) {
		return jedisCluster.lrange(key, start, stop);
	}

	@Override
	public List<String> lrange(String key, int start, int stop) {
		return jedisCluster.lrange(key, start, stop);
	}

	@Override
	public void ltrim(byte[] key, int start, int stop) {
		jedisCluster.ltrim(key, start, stop);
	}

	@Override
	public void ltrimFromLeft(byte[] key, int count) {
		// Keeps the first count elements. For example, count 3 trims to indexes 0 through 2.
		ltrim(key, 0, count - 1);
	}

	@Override
	public Boolean lremFirst(byte[] key, byte[] value) {
		// LREM with count 1 removes the first matching element from the head. The result is true
		// only when exactly one was removed.
		return jedisCluster.lrem(key, 1, value) == 1;
	}

	@Override
	public Boolean lremAll(byte[] key, byte[] value) {
		// LREM with count 0 removes every matching element. The result is true when at least one
		// was removed.
		return jedisCluster.lrem(key, 0, value) > 0;
	}

	@Override
	public Boolean sadd(byte[] key, byte[] member) {
		// True only when the member was not already in the set.
		return jedisCluster.sadd(key, member) == 1;
	}

	@Override
	public Set<byte[]> smembers(byte[] key) {
		return jedisCluster.smembers(key);
	}

	@Override
	public Set<String> smembers(String key) {
		return jedisCluster.smembers(key);
	}

	@Override
	public Boolean zadd(byte[] key, double score, byte[] member) {
		// True only when the member is new. Updating the score of an existing member replies 0 and
		// gives false.
		return jedisCluster.zadd(key, score, member) == 1;
	}

	@Override
	public Double zscore(byte[] key, byte[] member) {
		return jedisCluster.zscore(key, member);
	}

	@Override
	public Double zscore(String key, String member) {
		return jedisCluster.zscore(key, member);
	}

	@Override
	public Long zrank(byte[] key, byte[] member) {
		return jedisCluster.zrank(key, member);
	}

	@Override
	public Long zrank(String key, String member) {
		return jedisCluster.zrank(key, member);
	}

	@Override
	public Long zrevrank(byte[] key, byte[] member) {
		return jedisCluster.zrevrank(key, member);
	}

	@Override
	public Long zrevrank(String key, String member) {
		return jedisCluster.zrevrank(key, member);
	}

	@Override
	public Long zcount(byte[] key, double min, double max) {
		return jedisCluster.zcount(key, min, max);
	}

	@Override
	public Long zcount(String key, double min, double max) {
		return jedisCluster.zcount(key, min, max);
	}

	@Override
	public Set<byte[]> zrange(byte[] key, int start, int stop) {
		return jedisCluster.zrange(key, start, stop);
	}

	@Override
	public Set<String> zrange(String key, int start, int stop) {
		return jedisCluster.zrange(key, start, stop);
	}

	@Override
	public Set<Tuple> zrangeWithScores(byte[] key, int start, int stop) {
		return jedisCluster.zrangeWithScores(key, start, stop);
	}

	@Override
	public Set<Tuple> zrangeWithScores(String key, int start, int stop) {
		return jedisCluster.zrangeWithScores(key, start, stop);
	}

	@Override
	public Set<byte[]> zrevrange(byte[] key, int start, int stop) {
		return jedisCluster.zrevrange(key, start, stop);
	}

	@Override
	public Set<String> zrevrange(String key, int start, int stop) {
		return jedisCluster.zrevrange(key, start, stop);
	}

	@Override
	public Set<Tuple> zrevrangeWithScores(byte[] key, int start, int stop) {
		return jedisCluster.zrevrangeWithScores(key, start, stop);
	}

	@Override
	public Set<Tuple> zrevrangeWithScores(String key, int start, int stop) {
		return jedisCluster.zrevrangeWithScores(key, start, stop);
	}

	@Override
	public Set<byte[]> zrangeByScore(byte[] key, double min, double max) {
		return jedisCluster.zrangeByScore(key, min, max);
	}

	@Override
	public Set<String> zrangeByScore(String key, double min, double max) {
		return jedisCluster.zrangeByScore(key, min, max);
	}

	@Override
	public Set<Tuple> zrangeByScoreWithScores(byte[] key, double min, double max) {
		return jedisCluster.zrangeByScoreWithScores(key, min, max);
	}

	@Override
	public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max) {
		return jedisCluster.zrangeByScoreWithScores(key, min, max);
	}

	@Override
	public Set<byte[]> zrevrangeByScore(byte[] key, double max, double min) {
		return jedisCluster.zrevrangeByScore(key, max, min);
	}

	@Override
	public Set<String> zrevrangeByScore(String key, double max, double min) {
		return jedisCluster.zrevrangeByScore(key, max, min);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, double max, double min) {
		return jedisCluster.zrevrangeByScoreWithScores(key, max, min);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min) {
		return jedisCluster.zrevrangeByScoreWithScores(key, max, min);
	}

	@Override
	public Boolean zrem(byte[] key, byte[] member) {
		// True only when the member existed and was removed.
		return jedisCluster.zrem(key, member) == 1;
	}

	@Override
	public Long zremByScore(byte[] key, double start, double end) {
		// Removes members whose score lies between start and end, inclusive in Redis, and returns
		// how many were removed.
		return jedisCluster.zremrangeByScore(key, start, end);
	}

	@Override
	public Long zremByRank(byte[] key, long start, long end) {
		// Removes members by rank position from start to end, and returns the number removed.
		return jedisCluster.zremrangeByRank(key, start, end);
	}

	@Override
	public Long zcard(byte[] key) {
		return jedisCluster.zcard(key);
	}

	@Override
	public Long zcard(String key) {
		return jedisCluster.zcard(key);
	}
}
