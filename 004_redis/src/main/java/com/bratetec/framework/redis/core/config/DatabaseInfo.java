/*
 * Holds the settings of one cache region: the connection it uses, whether entries expire by TTL or
 * TTI, and the expire time. The factory creates one per name in redis.databases, and all of them
 * share one ConnectionInfo. The setters allow these values to be changed later.
 */
package com.bratetec.framework.redis.core.config;

/**
 * 区域的配置
 */
public class DatabaseInfo {
    private ConnectionInfo connectionInfo;
    private boolean ttl;
    /**
     * The factory stores 0 here when redis.<name>.expire is missing or not a number.
     */
    private int expire;

    public DatabaseInfo(ConnectionInfo connectionInfo, boolean ttl, int expire) {
        this.connectionInfo = connectionInfo;
        this.ttl = ttl;
        this.expire = expire;
    }

    /**
     * @return 返回连接时的配置
     */
    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * 设置连接时的配置
     * @param connectionInfo 连接时的配置
     */
    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    /**
     * @return 返回缓存的超时方式：true代表TTL、false代表TTI
     */
    public boolean isTtl() {
        return ttl;
    }

    /**
     * 设置缓存的超时方式：true代表TTL、false代表TTI
     * @param ttl 缓存的超时方式：true代表TTL、false代表TTI
     */
    public void setTtl(boolean ttl) {
        this.ttl = ttl;
    }

    /**
     * @return 返回缓存的超时时间
     */
    public int getExpire() {
        return expire;
    }

    /**
     * 设置缓存的超时时间
     * @param expire 缓存的超时时间
     */
    public void setExpire(int expire) {
        this.expire = expire;
    }
}
