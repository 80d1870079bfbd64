/*
 * Turns a "host:port" string, after trimming, into a Jedis HostAndPort.
 */
package com.bratetec.framework.redis.core;

import redis.clients.jedis.HostAndPort;

/**
 * Jedis工具
 */
public class JedisUtils {

	/**
	 * 把"host:port"转换为HostAndPort
	 */
	public static HostAndPort toHostAndPort(String url) {
		String[] parts = HostAndPort.extractParts(url.trim());
		// parseInt throws NumberFormatException when the port part is not numeric.
		return new HostAndPort(parts[0], Integer.parseInt(parts[1]));
	}
}
