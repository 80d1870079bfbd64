/*
 * Reads a properties file into a Configuration and builds a NAMED or PREFIX RedisMaster according
 * to its manager type.
 */
package com.bratetec.framework.redis.cache;

import com.bratetec.framework.redis.core.config.Configuration;
import com.bratetec.framework.redis.core.config.ConfigurationFactory;
import com.bratetec.framework.redis.exception.ConfigurationException;
import com.bratetec.framework.redis.named.NamedRedisMaster;
import com.bratetec.framework.redis.prefix.PrefixRedisMaster;
import com.bratetec.framework.redis.utils.ResourceUtils;

import redis.clients.jedis.exceptions.JedisException;

/**
 * 通用缓存管理器<br>
 * <b>用法说明：</b>使用静态方法根据配置文件创建实例，一般用于管理整个缓存系统<br>
 * 
 * 
 */
public class RedisMasterFactory {

	public static RedisMaster createRedisMaster(String configFile) {
		RedisMaster redisMaster = null;
		// A null path fails at once with ConfigurationException, before the try block can wrap it.
		if (configFile == null) {
			throw new ConfigurationException("缺少配置文件！");
		}
		try {
			Configuration config = ConfigurationFactory.parsePropreties(ResourceUtils.getInputStreamForPath(configFile));
			switch (config.getManagerType()) {
			case NAMED:
				if (config.getServerMode() == Configuration.ServerMode.CLUSTER) {
					// This rejection of cluster mode for NAMED is caught below and rewrapped, so
					// callers see it only as the cause.
					throw new JedisException("分库方式不支持集群模式，请尝试前缀方式(prefix)！");
				}
				redisMaster = new NamedRedisMaster(config);
				break;
			case PREFIX:
				redisMaster = new PrefixRedisMaster(config);
				break;
			}
			// A manager type matching neither case leaves redisMaster null, so null is returned.
			return redisMaster;
		} catch (Exception e) {
			// Every failure inside the try, including the cluster check above, surfaces as
			// JedisException with the cause attached.
			throw new JedisException("初始化失败！", e);
		}
	}
}
