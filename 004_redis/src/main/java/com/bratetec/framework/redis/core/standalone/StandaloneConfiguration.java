/*
 * Holds connection settings and per-database options for a single Redis server and turns them into
 * a StandaloneJedisTemplateBuilder. The constructor fixes the server mode to STANDALONE. build
 * reads the address, timeout and password from the ConnectionInfo and returns a new builder on
 * every call.
 */
package com.bratetec.framework.redis.core.standalone;

import com.bratetec.framework.redis.core.builder.JedisTemplateBuilder;
import com.bratetec.framework.redis.core.config.BasicConfiguration;
import com.bratetec.framework.redis.core.config.Configuration;
import com.bratetec.framework.redis.core.config.ConnectionInfo;
import com.bratetec.framework.redis.core.config.DatabaseInfo;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.HostAndPort;

/**
 * Standalone服务器模式连接器配置类
 */
public class StandaloneConfiguration extends BasicConfiguration {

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
    public StandaloneConfiguration(Configuration.ManagerType type, int db,
                                   ConnectionInfo connectionInfo, Map<String, DatabaseInfo> databaseInfos) {

        super(Configuration.ServerMode.STANDALONE, type, db);
        this.connectionInfo = connectionInfo;
        // The given map replaces the empty default instance, so getDatabaseInfos returns exactly
        // what the caller passed in.
        this.databaseInfos = databaseInfos;
    }

    @Override
    public JedisTemplateBuilder build() {

        StandaloneJedisTemplateBuilder builder = new StandaloneJedisTemplateBuilder();
        // Only the first comma-separated address is used, split into host and port. For
        // "h1:6379,h2:6379" the builder gets host h1 and port 6379. A missing or non-numeric port
        // makes this step throw.
        String[] parts = HostAndPort.extractParts(connectionInfo.getUrl().split(",")[0]);
        String host = parts[0];
        int port = Integer.valueOf(parts[1]);
        builder.setHost(host);
        builder.setPort(port);

        builder.setDb(db);

        builder.setTimeout(connectionInfo.getTimeout());

        // A null or blank password is not passed on, so the builder keeps its null default.
        if (connectionInfo.getPassword() != null
                && connectionInfo.getPassword().trim().length() > 0)
            builder.setPassword(connectionInfo.getPassword());

        return builder;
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
}
