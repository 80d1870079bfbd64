/*
 * Builds cluster templates from a comma-separated node list, a timeout and an optional password.
 * buildJedisTemplate turns the list into host/port pairs once, then wraps a new JedisCluster in a
 * ClusterJedisTemplate on every call. The db-specific variant accepts only db 0 and then delegates
 * to it.
 */
package com.bratetec.framework.redis.core.cluster;

import com.bratetec.framework.redis.core.JedisCluster;
import com.bratetec.framework.redis.core.JedisOperation;
import com.bratetec.framework.redis.core.JedisUtils;
import com.bratetec.framework.redis.core.builder.AbstractJedisTemplateBuilder;
import com.bratetec.framework.redis.core.config.Configuration;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisClusterException;
import redis.clients.util.Pool;

/**
 * 构建集群模式的C/S实现
 */
public class ClusterJedisTemplateBuilder extends AbstractJedisTemplateBuilder {
    private String    clusterUrls = "localhost:6379";
    /**
     * Filled by the first buildJedisTemplate call and reused afterwards, so changing clusterUrls
     * after that call does not affect later templates.
     */
    private Set<HostAndPort> clusters = null;
    private int    timeout     = 2000;
    private String    password = null;

    public String getClusterUrls() {
        return this.clusterUrls;
    }

    public void setClusterUrls(String clusterUrls) {
        this.clusterUrls = clusterUrls;
    }
    
    public int getTimeout() {
        return this.timeout;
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
        return null;
    }

    @Override
    public JedisOperation buildJedisTemplate() {
        if(clusters == null){
            clusters = new HashSet<HostAndPort>();
            for (String url : clusterUrls.split(",")) {
                // Empty entries are skipped, so "a:7000,,b:7001," yields two nodes.
                if(url.trim().length() > 0){
                    clusters.add(JedisUtils.toHostAndPort(url));
                }
            }
        }
        
        // The timeout is passed twice and a fresh default pool config is used, so each call
        // creates a separate cluster client.
        JedisCluster jedisCluster = new JedisCluster(clusters, timeout,timeout, 5, password, new GenericObjectPoolConfig());
        return new ClusterJedisTemplate(jedisCluster);
    }

    @Override
    public JedisOperation buildJedisTemplate(int dbid) {

        // Any nonzero db is rejected with JedisClusterException before a client is created.
        if (dbid != 0)
            throw new JedisClusterException("集群环境下只能支持db0！");

        return buildJedisTemplate();
    }

    @Override
    public Configuration.ServerMode getMode() {
        return Configuration.ServerMode.CLUSTER;
    }
}
