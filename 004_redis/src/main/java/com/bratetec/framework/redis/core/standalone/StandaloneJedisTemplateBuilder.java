/*
 * Builds standalone-mode Jedis pools from host, port, timeout and password settings. The defaults
 * are localhost:6379, 2000 and no password. Each buildJedisPool call creates a new pool for the
 * given database index with a fresh default JedisPoolConfig, and it reads the fields at call time,
 * so the setters must run before the pools are built.
 */
package com.bratetec.framework.redis.core.standalone;

import com.bratetec.framework.redis.core.HostAndPortJedisPool;
import com.bratetec.framework.redis.core.builder.AbstractJedisTemplateBuilder;
import com.bratetec.framework.redis.core.config.Configuration;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.util.Pool;

/**
 * 单机模式的JedisTemplate构造器
 */
public class StandaloneJedisTemplateBuilder extends AbstractJedisTemplateBuilder {

    private String host = "localhost";
    private int port = 6379;
    private int timeout = 2000;
    private String password = null;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected Pool<Jedis> buildJedisPool(int dbid) {
        // One pool per database index. All pools share the same server and credentials.
        return new HostAndPortJedisPool(new JedisPoolConfig(), new HostAndPort(host, port), timeout, password, dbid);
    }

    @Override
    public Configuration.ServerMode getMode() {
        return Configuration.ServerMode.STANDALONE;
    }
}
