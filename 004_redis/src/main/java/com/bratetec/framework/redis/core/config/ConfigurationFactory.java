/*
 * Reads Redis settings from a properties source and returns the matching configuration object. The
 * File and URL overloads only open a stream and delegate to the InputStream overload. That
 * overload reads redis.type, redis.db and redis.managerType with fallbacks, then dispatches on the
 * mode to one of three parsers. Each parser builds one shared ConnectionInfo and a map of
 * per-region DatabaseInfo entries from redis.databases, and the three differ only in which
 * configuration class they return.
 */
package com.bratetec.framework.redis.core.config;

import com.bratetec.framework.redis.core.JedisUtils;
import com.bratetec.framework.redis.core.cluster.ClusterConfiguration;
import com.bratetec.framework.redis.core.sentinel.SentinelConfiguration;
import com.bratetec.framework.redis.core.standalone.StandaloneConfiguration;
import com.bratetec.framework.redis.exception.ConfigurationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;

/**
 * Redis的配置的工厂，用来解析配置
 */
public class ConfigurationFactory {
    private final static Logger logger = LoggerFactory.getLogger(ConfigurationFactory.class);

    /**
     * 解析配置
     * @param file 配置文件
     * @return 返回配置
     */
    public static Configuration parsePropreties(File file) {
        // A null or missing file fails early with a message naming the path, before any stream is
        // opened.
        if(file == null){
            throw new ConfigurationException("配置文件不能为空！");
        }
        if(!file.exists()){
            throw new ConfigurationException("配置文件【" + file.getAbsolutePath()  + "】不存在！");
        }
        
        Configuration configuration = null;
        InputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file));
            configuration = parsePropreties(input);
        } catch(Exception e) {
            // Every failure is wrapped again with the file path as context, including a
            // ConfigurationException thrown by the stream parser.
            throw new ConfigurationException("配置文件【" + file.getAbsolutePath() + "】解析失败！", e);
        } finally {
            // A failure while closing is ignored, so it cannot replace the parse result or the
            // original exception.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
        }
        return configuration;
    }

    /**
     * 解析配置
     * @param url 配置的url地址
     * @return 返回配置
     */
    public static Configuration parsePropreties(URL url) {
        Configuration configuration = null;
        InputStream input = null;
        try {
            // A null url fails here with a NullPointerException, which the catch below wraps like
            // any other failure.
            input = url.openStream();
            configuration = parsePropreties(input);
        } catch(Exception e) {
            throw new ConfigurationException("配置文件【" + url + "】解析失败！", e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
        }
        return configuration;
    }

    /**
     * 解析配置
     * @param input 配置数据流
     * @return 返回配置
     */
    public static Configuration parsePropreties(InputStream input) {
        try {
            Properties prop = new Properties();
            prop.load(input);
            
            // 查找服务器的模式
            Configuration.ServerMode mode = Configuration.ServerMode.STANDALONE;
            String modeStr = prop.getProperty("redis.type");
            try{
                // A missing redis.type makes toUpperCase throw on null, and an unknown name makes
                // valueOf throw; both cases keep STANDALONE. The value is case-insensitive, so
                // "cluster" selects CLUSTER.
                mode = Configuration.ServerMode.valueOf(modeStr.toUpperCase());
            }catch(Exception e){
                logger.info("服务器模式为默认模式：" + mode);
            }
            
            // 获得使用的数据库
            int db = 0;
            try{
                // Integer.parseInt throws on a missing or non-numeric value, which leaves db at 0.
                db = Integer.parseInt(prop.getProperty("redis.db"));
            }catch(Exception e){
                logger.info("数据库使用默认值：" + db);
            }
            
            // 查找连接方式
            Configuration.ManagerType type = Configuration.ManagerType.PREFIX;
            String typeStr = prop.getProperty("redis.managerType");
            try{
                // Uses the same fallback as the mode: an absent or unknown value keeps PREFIX, and
                // "named" in any case selects NAMED.
                type = Configuration.ManagerType.valueOf(typeStr.toUpperCase());
            }catch(Exception e){
                logger.info("连接方式为默认方式：" + type);
            }
            
            // The default branch is reached only if ServerMode gains a value that has no case
            // here.
            switch (mode) {
            case STANDALONE:
                return parseStandaloneConfiguration(prop,type,db);
            case SENTINEL:
                return parseSentinelConfiguration(prop,type,db);
            case CLUSTER:
                return parseClusterConfiguration(prop,type,db);
            default:
                throw new ConfigurationException("错误的连接模式，无法创建连接器！");
            }
        } catch (IOException e) {
            // Only read errors from Properties.load arrive here, because problems with individual
            // values above fall back to defaults instead.
            throw new ConfigurationException("配置流解析失败！", e);
        }
    }

    /**
     * The three mode parsers share the same steps and differ only in the class they return, so a
     * change to the per-region rules must be made in all three.
     */
    private static Configuration parseClusterConfiguration(Properties prop,Configuration.ManagerType managerType,int db) {
        ConnectionInfo connectionInfo = parseConnectionInfo(prop);
        
        Map<String, DatabaseInfo> databaseInfos = new HashMap<String, DatabaseInfo>();
        // redis.databases is a comma-separated list of region names used verbatim: "a, b" makes
        // the second name " b", which looks up "redis. b.ttl". An empty or missing list gives an
        // empty map.
        String databasesStr = prop.getProperty("redis.databases");
        if(databasesStr != null && databasesStr.trim().length() > 0){
            String[] databases = databasesStr.split(",");
            for (String dbname : databases) {
                boolean ttl = true;
                int expire = 0;
                try{
                    // Only the text "true", in any case, gives TTL. A missing key defaults to
                    // "true", and any other value, such as "yes", gives false.
                    ttl = "true".equalsIgnoreCase(prop.getProperty("redis." + dbname + ".ttl", "true")) ? true : false;
                }catch(Exception e){
                    logger.info("数据库【" + dbname + "】使用默认超时类型：" + (ttl ? "TTL" : "TTI"));
                }
                try{
                    // A missing or non-numeric expire leaves 0.
                    expire = Integer.parseInt(prop.getProperty("redis." + dbname + ".expire"));
                }catch(Exception e){
                    logger.info("数据库【" + dbname + "】使用默认超时时间：" + expire);
                }
                // All regions share the same ConnectionInfo instance, and a repeated name
                // overwrites the earlier entry.
                DatabaseInfo info = new DatabaseInfo(connectionInfo,ttl,expire);
                databaseInfos.put(dbname, info);
            }
        }
        
        return new ClusterConfiguration(managerType,db,connectionInfo,databaseInfos);
    }

    private static Configuration parseStandaloneConfiguration(Properties prop,Configuration.ManagerType managerType,int db) {
        // Follows the same steps as the cluster parser but returns a StandaloneConfiguration.
        ConnectionInfo connectionInfo = parseConnectionInfo(prop);
        
        Map<String, DatabaseInfo> databaseInfos = new HashMap<String, DatabaseInfo>();
        String databasesStr = prop.getProperty("redis.databases");
        if(databasesStr != null && databasesStr.trim().length() > 0){
            String[] databases = databasesStr.split(",");
            for (String dbname : databases) {
                boolean ttl = true;
                int expire = 0;
                try{
                    ttl = "true".equalsIgnoreCase(prop.getProperty("redis." + dbname + ".ttl", "true")) ? true : false;
                }catch(Exception e){
                    logger.info("数据库【" + dbname + "】使用默认超时类型：" + (ttl ? "TTL" : "TTI"));
                }
                try{
                    expire = Integer.parseInt(prop.getProperty("redis." + dbname + ".expire"));
                }catch(Exception e){
                    logger.info("数据库【" + dbname + "】使用默认超时时间：" + expire);
                }
                DatabaseInfo info = new DatabaseInfo(connectionInfo,ttl,expire);
                databaseInfos.put(dbname, info);
            }
        }
        
        return new StandaloneConfiguration(managerType,db,connectionInfo,databaseInfos);
    }

    private static Configuration parseSentinelConfiguration(Properties prop,Configuration.ManagerType managerType,int db) {
        // Follows the same steps as the cluster parser but returns a SentinelConfiguration.
        ConnectionInfo connectionInfo = parseConnectionInfo(prop);
        
        Map<String, DatabaseInfo> databaseInfos = new HashMap<String, DatabaseInfo>();
        String databasesStr = prop.getProperty("redis.databases");
        if(databasesStr != null && databasesStr.trim().length() > 0){
            String[] databases = databasesStr.split(",");
            for (String dbname : databases) {
                boolean ttl = true;
                int expire = 0;
                try{
                    ttl = "true".equalsIgnoreCase(prop.getProperty("redis." + dbname + ".ttl", "true")) ? true : false;
                }catch(Exception e){
                    logger.info("数据库【" + dbname + "】使用默认超时类型：" + (ttl ? "TTL" : "TTI"));
                }
                try{
                    expire = Integer.parseInt(prop.getProperty("redis." + dbname + ".expire"));
                }catch(Exception e){
                    logger.info("数据库【" + dbname + "】使用默认超时时间：" + expire);
                }
                DatabaseInfo info = new DatabaseInfo(connectionInfo,ttl,expire);
                databaseInfos.put(dbname, info);
            }
        }
        
        return new SentinelConfiguration(managerType,db,connectionInfo,databaseInfos);
    }

    /**
     * 解析连接时的配置
     * @param prop 配置
     * @return 返回连接时的配置
     */
    public static ConnectionInfo parseConnectionInfo(Properties prop) {
        // When redis.url is set it is kept whole, so a comma list of nodes reaches the
        // configuration intact. Only its first entry is parsed here into a host and a port.
        String url = prop.getProperty("redis.url");
        String host = "localhost";
        int port = 6379;
        if(url != null && url.trim().length() > 0){
            HostAndPort hostAndPort = JedisUtils.toHostAndPort(url.split(",")[0]);
            host = hostAndPort.getHost();
            port = hostAndPort.getPort();
        }else{
            // Without redis.url, the address is assembled from redis.host and redis.port: with
            // neither set it becomes "localhost:6379", and with only redis.port=7000 it becomes
            // "localhost:7000".
            host = prop.getProperty("redis.host", host);
            try{
                port = Integer.parseInt(prop.getProperty("redis.port"));
            }catch(Exception e){
                logger.info("端口使用默认值：" + port);
            }
            url = host + ":" + port;
        }
        
        int timeout = 2000;
        try{
            // A missing or non-numeric redis.timeout keeps 2000.
            timeout = Integer.parseInt(prop.getProperty("redis.timeout"));
        }catch(Exception e){
            logger.info("连接超时时间使用默认值：" + timeout);
        }
        
        String password = prop.getProperty("redis.password");
        // A whitespace-only password is treated as no password and stored as null.
        if (password != null && password.trim().length() == 0) {
            password = null;
        }
        
        // May be null, because no default is applied.
        String masterName = prop.getProperty("redis.masterName");
        
        Boolean readWriteSplitting = Boolean.FALSE;
        try{
            // Boolean.valueOf returns false for a missing key or for any text other than "true" in
            // any case.
            readWriteSplitting = Boolean.valueOf(prop.getProperty("redis.readWriteSplitting"));
        }catch(Exception e){
            logger.info("读写分离使用默认值：" + readWriteSplitting);
        }
        
        Boolean masterCanRead = Boolean.FALSE;
        try{
            // Parsed the same way as redis.readWriteSplitting.
            masterCanRead = Boolean.valueOf(prop.getProperty("redis.masterCanRead"));
        }catch(Exception e){
            logger.info("主节点可读使用默认值：" + masterCanRead);
        }

        return new ConnectionInfo(url,timeout,password,masterName,readWriteSplitting,masterCanRead);
    }
}
