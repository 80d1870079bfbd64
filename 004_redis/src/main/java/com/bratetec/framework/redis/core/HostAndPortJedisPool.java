/*
 * A JedisPool that also keeps the HostAndPort it was built for, so a caller can ask a pool which
 * server it connects to. Each constructor unpacks host and port for the matching JedisPool
 * constructor, then stores that same HostAndPort object.
 */
package com.bratetec.framework.redis.core;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPool;

/**
 * 为了能够根据比较方便地获取当前连接的是哪台机器，所以单机模式的连接池HostAndPortJedisPool继承了JedisPool，
 * 只不过在单机模式的连接池上加了一个HostAndPort的元数据。
 * 
 */
public class HostAndPortJedisPool extends JedisPool {

	/**
	 * Only a label: the connections are set up by the super constructor from host and port, so
	 * this field does not steer them.
	 */
	private HostAndPort hostAndPort;

	/**
	 * hostAndPort must be non-null in every constructor, since its getters run inside the super
	 * call before the field is set.
	 */
	public HostAndPortJedisPool(final GenericObjectPoolConfig poolConfig, final HostAndPort hostAndPort,
			int connectionTimeout, int soTimeout, final String password, final int database, final String clientName) {
		// The false and the three nulls after clientName turn SSL off, so these connections use
		// plain sockets.
		super(poolConfig, hostAndPort.getHost(), hostAndPort.getPort(), connectionTimeout, soTimeout,
				password, database, clientName, false, null, null, null);

		this.hostAndPort = hostAndPort;
	}

	public HostAndPortJedisPool(final GenericObjectPoolConfig poolConfig, final HostAndPort hostAndPort,
			final int timeout, final String password, final int database, final String clientName) {
		super(poolConfig, hostAndPort.getHost(), hostAndPort.getPort(), timeout, password, database, clientName);

		this.hostAndPort = hostAndPort;
	}

	public HostAndPortJedisPool(final GenericObjectPoolConfig poolConfig, final HostAndPort hostAndPort,
			final int timeout, final String password, final int database) {
		super(poolConfig, hostAndPort.getHost(), hostAndPort.getPort(), timeout, password, database);

		this.hostAndPort = hostAndPort;
	}

	public HostAndPortJedisPool(final GenericObjectPoolConfig poolConfig, final HostAndPort hostAndPort,
			final int timeout, final String password) {
		super(poolConfig, hostAndPort.getHost(), hostAndPort.getPort(), timeout, password);

		this.hostAndPort = hostAndPort;
	}

	public HostAndPortJedisPool(final GenericObjectPoolConfig poolConfig, final HostAndPort hostAndPort,
			final int timeout) {
		super(poolConfig, hostAndPort.getHost(), hostAndPort.getPort(), timeout);

		this.hostAndPort = hostAndPort;
	}

	public HostAndPortJedisPool(final GenericObjectPoolConfig poolConfig, final HostAndPort hostAndPort) {
		super(poolConfig, hostAndPort.getHost(), hostAndPort.getPort());

		this.hostAndPort = hostAndPort;
	}

	public HostAndPortJedisPool(HostAndPort hostAndPort) {
		super(hostAndPort.getHost(), hostAndPort.getPort());
		this.hostAndPort = hostAndPort;
	}

	public HostAndPort getHostAndPort() {
		return hostAndPort;
	}

	/**
	 * Replaces only what getHostAndPort returns; connections still go to the address given at
	 * construction.
	 */
	public void setHostAndPort(HostAndPort hostAndPort) {
		this.hostAndPort = hostAndPort;
	}

}
