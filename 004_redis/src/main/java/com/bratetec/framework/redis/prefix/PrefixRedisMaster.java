/*
 * Hands out PrefixRedisManager instances by name, all built on this master's single template, so
 * they differ only in key prefix and lifetime settings. When built from a Configuration, it
 * creates one manager for each database info entry, using that entry's ttl and expire. Any other
 * name gets a manager on first request, with the defaults ttl true and expire 0.
 */
package com.bratetec.framework.redis.prefix;

import com.bratetec.framework.redis.cache.RedisManager;
import com.bratetec.framework.redis.cache.RedisMaster;
import com.bratetec.framework.redis.core.JedisOperation;
import com.bratetec.framework.redis.core.config.Configuration;
import com.bratetec.framework.redis.core.config.DatabaseInfo;
import com.bratetec.framework.redis.core.manager.AbstractRedisManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 带有缓存前缀的管理器
 */
public class PrefixRedisMaster extends AbstractRedisManager implements RedisMaster {

    /**
     * Keyed by manager name, which also becomes that manager's key prefix.
     */
    private Map<String, PrefixRedisManager> managers = new HashMap<String, PrefixRedisManager>();

    public PrefixRedisMaster(JedisOperation template) {
        super(template);
    }

    public PrefixRedisMaster(Configuration config) {
        this(config.build().buildJedisTemplate());
        Map<String, DatabaseInfo> dbinfos = config.getDatabaseInfos();
        for (Map.Entry<String, DatabaseInfo> dbinfo : dbinfos.entrySet()) {
            String name = dbinfo.getKey();
            DatabaseInfo info = dbinfo.getValue();
            PrefixRedisManager manager = new PrefixRedisManager(this.getTemplate(), name);
            manager.setTtl(info.isTtl());
            manager.setExpire(info.getExpire());
            managers.put(name, manager);
        }
    }

    /**
     * Synchronized so that two callers asking for the same new name at once cannot each create and
     * store a different manager for it. A cached manager is returned as is, keeping the ttl and
     * expire it was created with.
     */
    public synchronized RedisManager getManager(String name) {
        if (managers.containsKey(name)) {
            return managers.get(name);
        }
        PrefixRedisManager manager = new PrefixRedisManager(this.getTemplate(), name);
        managers.put(name, manager);
        return manager;
    }

    /**
     * Destroys the master first, then every manager stored in the map.
     */
    @Override
    public void destory() {
        super.destory();
        for (PrefixRedisManager manager : managers.values()) {
            manager.destory();
        }
    }

}
