/*
 * Holds the cluster-mode settings parsed from properties and turns them into a cluster template
 * builder. The server mode is fixed to CLUSTER in the constructor, and each call to build() copies
 * the shared connection settings and db into a new ClusterJedisTemplateBuilder.
 */
package com.bratetec.framework.redis.core.cluster;

import com.bratetec.framework.redis.core.builder.JedisTemplateBuilder;
import com.bratetec.framework.redis.core.config.BasicConfiguration;
import com.bratetec.framework.redis.core.config.Configuration;
import com.bratetec.framework.redis.core.config.ConnectionInfo;
import com.bratetec.framework.redis.core.config.DatabaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 集群模式的配置
 */
public class ClusterConfiguration extends BasicConfiguration {

    private ConnectionInfo connectionInfo;
    /**
     * The initial empty map is replaced by the constructor argument, so getDatabaseInfos returns
     * the caller's map exactly as given.
     */
    private Map<String, DatabaseInfo> databaseInfos = new HashMap<String, DatabaseInfo>();

    public ClusterConfiguration(Configuration.ManagerType managerType, int db,ConnectionInfo connectionInfo, Map<String, DatabaseInfo> databaseInfos) {
        super(Configuration.ServerMode.CLUSTER, managerType, db);
        this.connectionInfo = connectionInfo;
        this.databaseInfos = databaseInfos;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    @Override
    public Map<String, DatabaseInfo> getDatabaseInfos() {
        return databaseInfos;
    }

    @Override
    public JedisTemplateBuilder build() {
        ClusterJedisTemplateBuilder builder = new ClusterJedisTemplateBuilder();
        builder.setClusterUrls(connectionInfo.getUrl());
        builder.setDb(db);
        builder.setTimeout(connectionInfo.getTimeout());
        // Null or whitespace-only passwords are not passed on, which leaves the builder's password
        // at its default of null.
        if (connectionInfo.getPassword() != null && connectionInfo.getPassword().trim().length() > 0) {
            builder.setPassword(connectionInfo.getPassword());
        }
        return builder;
    }
}
