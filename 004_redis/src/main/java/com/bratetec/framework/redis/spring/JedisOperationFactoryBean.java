/*
 * Spring FactoryBean that produces a JedisOperation, the template the Redis managers run on. If
 * configFile is set, the configuration is read from that properties resource and every other
 * property is ignored. Otherwise buildConfig assembles one from the url, timeout, password, master
 * name, read/write flags, server type and database index. The resulting Configuration builds a
 * JedisTemplateBuilder, which then builds the returned template. isSingleton returns true, so
 * Spring asks for one object and shares it.
 */
package com.bratetec.framework.redis.spring;

import com.bratetec.framework.redis.core.JedisOperation;
import com.bratetec.framework.redis.core.cluster.ClusterConfiguration;
import com.bratetec.framework.redis.core.config.Configuration;
import com.bratetec.framework.redis.core.config.ConfigurationFactory;
import com.bratetec.framework.redis.core.config.ConnectionInfo;
import com.bratetec.framework.redis.core.config.DatabaseInfo;
import com.bratetec.framework.redis.core.sentinel.SentinelConfiguration;
import com.bratetec.framework.redis.core.standalone.StandaloneConfiguration;
import com.bratetec.framework.redis.exception.ConfigurationException;
import com.bratetec.framework.redis.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;

public class JedisOperationFactoryBean implements FactoryBean<JedisOperation> {

    private static final Logger logger = LoggerFactory.getLogger(JedisOperationFactoryBean.class);

    /**
     * Path of a properties resource; when it is non-null it takes precedence over all the
     * properties below.
     */
    private String configFile;

    /**
     * Matched case-insensitively against the ServerMode names, so "sentinel" selects SENTINEL; an
     * unknown value falls back to STANDALONE.
     */
    private String type = Configuration.ServerMode.STANDALONE.toString();
    private int db = 0;
    /**
     * By default the bean targets localhost on port 6379, database 0, with no password.
     */
    private String url = "localhost:6379";
    private int timeout = 2000;
    private String password;
    private String masterName;
    private Boolean readWriteSplitting = Boolean.FALSE;
    private Boolean masterCanRead = Boolean.FALSE;

    public String getConfigFile() {
        return configFile;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDb() {
        return db;
    }

    public void setDb(int db) {
        this.db = db;
    }

    public Configuration buildConfig() {
        //1、获得数据库近链接信息
        ConnectionInfo connectionInfo = new ConnectionInfo(url, timeout, password, masterName,
                readWriteSplitting, masterCanRead);

        //2、获取服务器模式(独立，哨所或集群)
        Configuration.ServerMode mode = Configuration.ServerMode.STANDALONE;
        try {
            // valueOf throws for an unknown name, and toUpperCase throws on a null type. Both are
            // caught, mode stays STANDALONE, and the info log records the default in use.
            mode = Configuration.ServerMode.valueOf(type.toUpperCase());
        } catch (Exception e) {
            logger.info("服务器模式为默认模式：" + mode);
        }

        // This map stays empty, so configurations built here carry no per-database ttl or expire
        // entries. A PrefixRedisMaster built from one starts with no managers.
        Map<String, DatabaseInfo> databaseInfos = new HashMap<String, DatabaseInfo>();

        //3、构造一个内部配置对象
        switch (mode) {

            case STANDALONE:

                return new StandaloneConfiguration(null, this.db, connectionInfo, databaseInfos);
            case SENTINEL:
                return new SentinelConfiguration(null, this.db, connectionInfo, databaseInfos);
            case CLUSTER:
                return new ClusterConfiguration(null, this.db, connectionInfo, databaseInfos);
            default:
                // Reached only for a ServerMode constant other than the three handled above.
                throw new ConfigurationException("错误的连接模式，无法创建连接器！");
        }
    }


    @Override
    public JedisOperation getObject() throws Exception {
        Configuration config = null;

        // The file branch does not use db, type or the connection fields at all.
        if (this.configFile != null) {
            config = ConfigurationFactory.parsePropreties(ResourceUtils
                    .getInputStreamForPath(this.configFile));
        } else {
            config = buildConfig();
        }

        // Builds the template through the builder without passing a database argument.
        return config.build().buildJedisTemplate();
    }

    @Override
    public Class<?> getObjectType() {
        return JedisOperation.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
