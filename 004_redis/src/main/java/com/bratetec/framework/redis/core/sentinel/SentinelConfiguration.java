/*
 * Holds the connection settings and per-database options for a Redis Sentinel setup and turns them
 * into a SentinelJedisTemplateBuilder. The constructor fixes the server mode to SENTINEL and
 * passes the manager type and default database index to the base class. build copies the
 * connection fields onto a new builder on every call, and fields left blank keep the builder's own
 * defaults.
 */
package com.bratetec.framework.redis.core.sentinel;

import com.bratetec.framework.redis.core.builder.JedisTemplateBuilder;
import com.bratetec.framework.redis.core.config.BasicConfiguration;
import com.bratetec.framework.redis.core.config.Configuration;
import com.bratetec.framework.redis.core.config.ConnectionInfo;
import com.bratetec.framework.redis.core.config.DatabaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Sentinel服务器模式连接器配置类
 */
public class SentinelConfiguration extends BasicConfiguration {

    // 连接信息对象
    private ConnectionInfo connectionInfo;
    // 数据库信息映射表
    private Map<String, DatabaseInfo> databaseInfos = new HashMap<String, DatabaseInfo>();

    /**
     * 构造函数。
     *
     * @param type
     *            管理器类型
     * @param db
     *            数据库序号
     * @param connectionInfo
     *            连接信息
     * @param databaseInfos
     *            数据库信息映射表
     */
    public SentinelConfiguration(Configuration.ManagerType type, int db,
                                 ConnectionInfo connectionInfo, Map<String, DatabaseInfo> databaseInfos) {

        super(Configuration.ServerMode.SENTINEL, type, db);
        this.connectionInfo = connectionInfo;
        // The given map replaces the empty default instance, so getDatabaseInfos returns exactly
        // what the caller passed in.
        this.databaseInfos = databaseInfos;
    }

    /**
     * 获得连接信息对象。
     *
     * @return 连接信息对象
     */
    public ConnectionInfo getConnectionInfo() {

        return connectionInfo;
    }

    @Override
    public Map<String, DatabaseInfo> getDatabaseInfos() {

        return databaseInfos;
    }

    @Override
    public JedisTemplateBuilder build() {

        SentinelJedisTemplateBuilder builder = new SentinelJedisTemplateBuilder();

        // A null or blank master name is skipped, so the builder keeps its default master name.
        if (connectionInfo.getMasterName() != null
                && connectionInfo.getMasterName().trim().length() > 0) {

            builder.setMasterName(connectionInfo.getMasterName());
        }

        builder.setReadWriteSplitting(connectionInfo.getReadWriteSplitting());

        builder.setMasterCanRead(connectionInfo.getMasterCanRead());

        // The whole comma-separated URL string is handed over. The builder splits it into sentinel
        // addresses when it builds its first pool.
        builder.setSentinelUrls(connectionInfo.getUrl());

        builder.setDb(db);

        builder.setTimeout(connectionInfo.getTimeout());

        // The same rule applies to the password: only a non-blank value is set, otherwise the
        // builder's null default stays.
        if (connectionInfo.getPassword() != null
                && connectionInfo.getPassword().trim().length() > 0)
            builder.setPassword(connectionInfo.getPassword());

        return builder;
    }
}
