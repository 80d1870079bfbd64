/*
 * Cluster client whose keys, dbSize and flushDB run on every master node rather than on a single
 * node. onMasters walks every pool the cluster knows, reads each node's replication info to find
 * its role, applies the action on masters only and collects their results, closing each connection
 * in finally.
 */
package com.bratetec.framework.redis.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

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
	 * 在集群的每个主节点上执行，返回各节点的结果
	 */
	private <T> List<T> onMasters(Function<Jedis, T> action) {
		List<T> results = new ArrayList<T>();
		for (JedisPool pool : getClusterNodes().values()) {
			Jedis jedis = pool.getResource();
			try {
				// Replicas are skipped, so data they copy from a master is not counted or listed
				// twice.
				if (jedis.info("replication").contains("role:master")) {
					results.add(action.apply(jedis));
				}
			} finally {
				jedis.close();
			}
		}
		return results;
	}

	/**
	 * 返回全部主节点中匹配的keys
	 */
	@Override
	public Set<byte[]> keys(byte[] pattern) {
		// Keys from all masters are merged into one set, and byte arrays in it compare by
		// identity.
		Set<byte[]> keys = new HashSet<byte[]>();
		for (Set<byte[]> nodeKeys : onMasters(jedis -> jedis.keys(pattern))) {
			keys.addAll(nodeKeys);
		}
		return keys;
	}

	/**
	 * 返回全部主节点key的总数
	 */
	@Override
	public Long dbSize() {
		long size = 0;
		// Node counts are summed, so masters holding 100 and 250 keys give 350.
		for (Long nodeSize : onMasters(Jedis::dbSize)) {
			size += nodeSize;
		}
		return size;
	}

	/**
	 * 清空全部主节点
	 */
	@Override
	public String flushDB() {
		onMasters(Jedis::flushDB);
		// Returns OK without checking the per-node replies; an exception on any node propagates
		// out of onMasters.
		return "OK";
	}
}
