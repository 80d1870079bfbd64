package com.bratetec.framework.redis.core.config;

import com.bratetec.framework.redis.core.builder.JedisTemplateBuilder;

import java.util.Map;

/**
 * Redis的配置
 */
public interface Configuration {
    /**
     * Redis服务器的模式
     */
    public static enum ServerMode {
        /**
         * 独立服务
         */
        STANDALONE,
        /**
         * 集群服务
         */
        CLUSTER,
        /**
         * 哨兵服务
         */
        SENTINEL;
    }
    
    /**
     * JedisManager的类型
     */
    public static enum ManagerType {
        /**
         * 具名
         */
        NAMED,
        /**
         * 前缀
         */
        PREFIX
    }

    /**
     * @return 获取缓存区域的全部配置信息
     */
    public Map<String, DatabaseInfo> getDatabaseInfos();

    /**
     * 创建JedisTemplateBuilder实例
     * @return 返回JedisTemplateBuilder实例
     */
    public JedisTemplateBuilder build();
    
    /**
     * @return 返回服务器模式
     */
    public ServerMode getServerMode();
    
    /**
     * @return 返回JedisManager的类型
     */
    public ManagerType getManagerType();
    
    /**
     * @return 返回使用的数据库
     */
    public int getDb();
}
