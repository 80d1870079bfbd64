/*
 * Holds connection settings given once to the constructor and read back through getters. It has no
 * setters, validation or defaults.
 */
package com.bratetec.framework.redis.core.config;

/**
 * 连接时的配置
 */
public class ConnectionInfo {
    private String url;
    /**
     * Passed through as given. The unit is whatever the consumer of this object expects.
     */
    private int timeout;
    private String password;
    private String masterName;
    /**
     * Boxed Boolean, so it may be null when not supplied. Callers must handle null before
     * unboxing.
     */
    private Boolean readWriteSplitting;
    /**
     * Also a nullable Boolean. It only has meaning together with readWriteSplitting.
     */
    private Boolean masterCanRead;

    public ConnectionInfo(String url, int timeout, String password, String masterName,
                          Boolean readWriteSplitting, Boolean masterCanRead) {
        this.url = url;
        this.timeout = timeout;
        this.password = password;
        this.masterName = masterName;
        this.readWriteSplitting = readWriteSplitting;
        this.masterCanRead = masterCanRead;
    }

    /**
     * @return 服务器地址，多个以逗号分隔
     */
    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return 哨兵模式的主节点名称
     */
    public String getMasterName() {
        return masterName;
    }

    /**
     * @return 哨兵模式是否读写分离
     */
    public Boolean getReadWriteSplitting() {
        return readWriteSplitting;
    }

    /**
     * @return 读写分离时主节点是否可读
     */
    public Boolean getMasterCanRead() {
        return masterCanRead;
    }
}
