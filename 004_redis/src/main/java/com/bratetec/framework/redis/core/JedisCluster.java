package com.bratetec.framework.redis.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 集群客户端<br>
 * 在Jedis集群客户端的基础上，keys、dbSize、flushDB作用于集群的全部主节点。
 */
public class JedisCluster extends redis.clients.jedis.JedisCluster {

	public JedisCluster(Set<HostAndPort> nodes, int connectionTimeout, int soTimeout, int maxAttempts,
			String password, GenericObjectPoolConfig poolConfig) {
		super(nodes, connectionTimeout, soTimeout, maxAttempts, password, poolConfig);
	}

	/**
	 * @return 集群全部主节点的连接（用后需close）
	 */
	private List<Jedis> getMasters() {
		List<Jedis> masters = new ArrayList<Jedis>();
		for (JedisPool pool : getClusterNodes().values()) {
			Jedis jedis = pool.getResource();
			if (jedis.info("replication").contains("role:master")) {
				masters.add(jedis);
			} else {
				jedis.close();
			}
		}
		return masters;
	}

	/**
	 * 返回全部主节点中匹配的keys
	 */
	@Override
	public Set<byte[]> keys(byte[] pattern) {
		Set<byte[]> keys = new HashSet<byte[]>();
		for (Jedis jedis : getMasters()) {
			try {
				keys.addAll(jedis.keys(pattern));
			} finally {
				jedis.close();
			}
		}
		return keys;
	}

	/**
	 * 返回全部主节点key的总数
	 */
	@Override
	public Long dbSize() {
		long size = 0;
		for (Jedis jedis : getMasters()) {
			try {
				size += jedis.dbSize();
			} finally {
				jedis.close();
			}
		}
		return size;
	}

	/**
	 * 清空全部主节点
	 */
	@Override
	public String flushDB() {
		for (Jedis jedis : getMasters()) {
			try {
				jedis.flushDB();
			} finally {
				jedis.close();
			}
		}
		return "OK";
	}
}
