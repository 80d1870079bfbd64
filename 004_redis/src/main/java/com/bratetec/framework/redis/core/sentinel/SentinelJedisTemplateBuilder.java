/*
 * Builds Jedis connection pools that reach the Redis master through Sentinel. With read/write
 * splitting off it builds a plain JedisSentinelPool, and with splitting on it builds a
 * SplittingJedisSentinelPool. Settings are written through the setters, usually by
 * SentinelConfiguration.build, and are read each time the base builder calls buildJedisPool for a
 * database index.
 */
package com.bratetec.framework.redis.core.sentinel;

import com.bratetec.framework.redis.core.builder.AbstractJedisTemplateBuilder;
import com.bratetec.framework.redis.core.config.Configuration;

import java.util.HashSet;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.util.Pool;

/**
 * 基于Sentinel的JedisTemplate构造器
 */
public class SentinelJedisTemplateBuilder extends AbstractJedisTemplateBuilder {

    /**
     * A comma-separated list of sentinel addresses. This default and the ones below apply when the
     * configuration leaves a field unset.
     */
    private String sentinelUrls = "localhost";
    /**
     * The parsed form of sentinelUrls. It is filled on the first pool build and reused for every
     * later database index.
     */
    private Set<String> sentinels = null;

    private String masterName = "mymaster";
    private Boolean readWriteSplitting = false;
    private Boolean masterCanRead = false;

    private int timeout = 2000;
    private String password = null;

    /**
     * 获得Sentinel服务的Url列表字符串。
     *
     * @return Sentinel服务的Url列表字符串。
     */
    public String getSentinelUrls() {

        return sentinelUrls;
    }

    /**
     * 设置Sentinel服务的Url列表字符串。
     *
     * @param sentinelUrls
     *            Sentinel服务的Url列表字符串。
     */
    public void setSentinelUrls(String sentinelUrls) {

        this.sentinelUrls = sentinelUrls;
    }

    public String getMasterName() {

        return masterName;
    }

    public void setMasterName(String masterName) {

        this.masterName = masterName;
    }

    public Boolean getReadWriteSplitting() {

        return readWriteSplitting;
    }

    public void setReadWriteSplitting(Boolean readWriteSplitting) {

        this.readWriteSplitting = readWriteSplitting;
    }

    public Boolean getMasterCanRead() {

        return masterCanRead;
    }

    public void setMasterCanRead(Boolean masterCanRead) {

        this.masterCanRead = masterCanRead;
    }

    public int getTimeout() {

        return timeout;
    }

    public void setTimeout(int timeout) {

        this.timeout = timeout;
    }

    public String getPassword() {

        return password;
    }

    public void setPassword(String password) {

        this.password = password;
    }

    @Override
    protected Pool<Jedis> buildJedisPool(int dbid) {

        // The set is cached, so changing sentinelUrls after the first build does not affect later
        // pools. Example: "h1:26379, ,h2:26379" yields {h1:26379, h2:26379}; entries are trimmed
        // and blank ones dropped.
        if (sentinels == null) {
            sentinels = new HashSet<String>();
            String[] urls = sentinelUrls.split(",");
            for (String url : urls)
                if (url.trim().length() > 0)
                    sentinels.add(url.trim());
        }

        // With splitting on, the splitting pool receives the negation of masterCanRead. Every call
        // creates a new pool with a fresh default JedisPoolConfig and the given database index.
        if (readWriteSplitting) {
            return new SplittingJedisSentinelPool(masterName, !masterCanRead,
                    sentinels, new JedisPoolConfig(), timeout, password, dbid);
        } else {
            return new JedisSentinelPool(masterName, sentinels,
                    new JedisPoolConfig(), timeout, password, dbid);
        }
    }

    @Override
    public Configuration.ServerMode getMode() {

        return Configuration.ServerMode.SENTINEL;
    }
}
