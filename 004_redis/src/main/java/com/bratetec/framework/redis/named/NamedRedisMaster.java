/*
 * Maps store names to Redis database indexes and hands out one NamedRedisManager per name. The
 * registry is a Redis list under the key "databases", read through the master's own template. A
 * name's position in that list decides its database index, so the index stays stable while the
 * list is kept. The builder constructor creates managers for every registered name, the
 * configuration constructor for every configured name, and getManager creates them on demand for
 * unknown names, appending those names to the list. destory closes the master's template and each
 * manager's template.
 */
package com.bratetec.framework.redis.named;

import com.bratetec.framework.redis.cache.RedisMaster;
import com.bratetec.framework.redis.core.builder.JedisTemplateBuilder;
import com.bratetec.framework.redis.core.cluster.ClusterJedisTemplate;
import com.bratetec.framework.redis.core.config.Configuration;
import com.bratetec.framework.redis.core.config.DatabaseInfo;
import com.bratetec.framework.redis.core.manager.AbstractRedisManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisException;

/**
 * 缓存仓库群管理器。
 */
public class NamedRedisMaster extends AbstractRedisManager implements RedisMaster {

    // 日志对象。
    private static final Logger log = LoggerFactory.getLogger(NamedRedisMaster.class);

    // 缓存管理器仓库键值。
    private static final String DATABASES = "databases";

    // JedisTemplate构造器
    private JedisTemplateBuilder builder;

    // 默认数据库序号
    private int db;
    // 仓库管理器映射表
    private Map<String, NamedRedisManager> managers = new ConcurrentHashMap<String, NamedRedisManager>();

    /**
     * 构造函数。
     *
     * @param builder
     *            JedisTemplate构造器
     */
    public NamedRedisMaster(JedisTemplateBuilder builder) {

        this.builder = builder;
        this.template = builder.buildJedisTemplate();
        // A cluster template is closed before the exception is thrown, so no pool stays open when
        // construction fails.
        if (this.template instanceof ClusterJedisTemplate) {
            this.template.destory();
            throw new JedisException("NamedRedisMaster不支持集群的连接器！");
        }

        // On this path db stays 0, and initManagers maps list position i to index i+1.
        this.initManagers();
    }

    /**
     * 构造函数。
     *
     * @param config
     *            配置对象
     */
    public NamedRedisMaster(Configuration config) {

        try {
            this.builder = config.build();
            this.template = builder.buildJedisTemplate();
            if (this.template instanceof ClusterJedisTemplate) {
                this.template.destory();
                throw new JedisException("NamedRedisMaster不支持集群的连接器！");
            }

            this.db = config.getDb();

            Map<String, DatabaseInfo> dbinfos = config.getDatabaseInfos();

            // LRANGE with 0 and -1 returns the whole registry. maxid tracks the next free position
            // as new names are appended inside this loop.
            List<String> databases = this.template.lrange(DATABASES, 0, -1);
            int maxid = databases.size();
            for (String dbname : dbinfos.keySet()) {

                int idx = databases.indexOf(dbname);

                if (idx < 0) {
                    this.template.rpush(DATABASES, dbname);
                    idx = maxid++;
                }

                // Positions at or above the default database index shift up by one, so no store
                // shares the default index. Example: with db 1, position 0 maps to index 0 and
                // position 1 to index 2. With db 0, position p maps to p+1, so a new third name at
                // position 2 gets index 3.
                int dbid = (idx >= db) ? idx + 1 : idx;

                NamedRedisManager manager = this.createRedisManager(dbid, dbname);
                DatabaseInfo info = dbinfos.get(dbname);
                manager.setTtl(info.isTtl());
                manager.setExpire(info.getExpire());

                managers.put(dbname, manager);
            }
        } catch (Exception e) {
            throw new JedisException("初始化失败！", e);
        }
    }

    @Override
    public NamedRedisManager getManager(String managerName) {

        // The first lookup takes no lock. The check is repeated under a lock on the
        // NamedRedisManager class, which every master instance shares, so two callers in this
        // process cannot register the same name twice.
        if (managers.containsKey(managerName))
            return managers.get(managerName);
        else {
            synchronized (NamedRedisManager.class) {
                if (managers.containsKey(managerName))
                    return managers.get(managerName);
                List<String> databases = this.template.lrange(DATABASES, 0, -1);
                int idx = databases.indexOf(managerName);
                if (idx < 0) {
                    this.template.rpush(DATABASES, managerName);
                    // A new name lands at the end of the list, so its position equals the list
                    // size read before the push.
                    idx = databases.size();
                }
                int databaseId = (idx >= this.db) ? idx + 1 : idx;
                NamedRedisManager manager = this.createRedisManager(databaseId, managerName);
                this.managers.put(managerName, manager);
                return manager;
            }
        }
    }

    /**
     * 创建缓仓库管理器对象的方法。
     *
     * @param databaseId
     *            数据仓库序号。
     * @param managerName
     *            仓库管理器名Id。
     * @return 仓库管理器对象
     */
    public NamedRedisManager createRedisManager(int databaseId, String managerName) {

        try {
            return new NamedRedisManager(builder, databaseId, managerName);
        } catch (JedisConnectionException e) {
            // Redis rejects a database index above its configured count with this message. The
            // error is logged with guidance and rethrown unchanged, while any other exception is
            // wrapped in a RuntimeException.
            if (e.getCause() != null && "ERR invalid DB index".equals(e.getCause().getMessage())) {
                log.error("错误的数据库序号【" + databaseId + "】，超出允许的最大序号！\n"
                        + "请修改redis.conf中的databases数值，确保大于当前序号+1", e);
            }
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 根据已登记的仓库列表初始化仓库管理器的方法。
     */
    private void initManagers() {

        synchronized (NamedRedisManager.class) {

            List<String> databases = this.template.lrange(DATABASES, 0, -1);

            for (int i = 0; i < databases.size(); i++) {

                String dbname = databases.get(i);

                // Position i maps to index i+1. This is the same result the shift formula gives
                // when db is 0, which is its value on the builder constructor path.
                int dbid = i + 1;

                NamedRedisManager manager = this.createRedisManager(dbid, dbname);

                this.managers.put(dbname, manager);
            }
        }
    }

    @Override
    public void destory() {

        // The master's own template is closed first, then each manager's template in turn.
        super.destory();
        for (NamedRedisManager manager : managers.values())
            manager.destory();
    }
}
