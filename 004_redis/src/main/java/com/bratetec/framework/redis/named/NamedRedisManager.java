/*
 * A cache manager bound to one named store on one Redis database index, adding an optional default
 * expiry to the inherited operations. When expire is positive, writes through set(key, value) use
 * SETEX with that many seconds. If ttl is also false, each read first resets the key's expiry,
 * which gives a sliding lifetime. With expire at 0, keys are written without expiry and reads
 * change nothing.
 */
package com.bratetec.framework.redis.named;

import com.bratetec.framework.redis.cache.RedisManager;
import com.bratetec.framework.redis.core.JedisOperation;
import com.bratetec.framework.redis.core.builder.JedisTemplateBuilder;
import com.bratetec.framework.redis.core.manager.AbstractRedisManager;

/**
 * 单一的缓存管理器。
 *
 */
public class NamedRedisManager extends AbstractRedisManager implements RedisManager {

    // 仓库名称
    private String name;
    // 是否为固定生存时间（为false时读取会刷新超时时间）
    private boolean ttl = true;
    // 超时时间
    private int expire = 0;

    /**
     * 构造函数
     *
     * @param builder
     *            JedisTemplate构造器
     * @param database
     *            数据库序号
     * @param name
     *            仓库名称
     */
    public NamedRedisManager(JedisTemplateBuilder builder, int database, String name) {

        // The template is built for the given database index, so this manager's commands all go to
        // that index.
        this(builder.buildJedisTemplate(database), name);
    }

    /**
     * 构造函数
     *
     * @param template
     *            JedisTemplate
     * @param name
     *            仓库名称
     */
    public NamedRedisManager(JedisOperation template, String name) {

        super(template);
        this.name = name;
    }

    @Override
    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public boolean isTtl() {

        return ttl;
    }

    public void setTtl(boolean ttl) {

        this.ttl = ttl;
    }

    public int getExpire() {

        return expire;
    }

    public void setExpire(int expire) {

        this.expire = expire;
    }

    @Override
    public byte[] get(byte[] key) {

        // The expiry is reset before the read, so a key that is read keeps living. On a missing
        // key, Redis EXPIRE has no effect.
        if (expire > 0 && !ttl)
            expire(key, expire);

        return super.get(key);
    }

    @Override
    public Object get(String key) {

        if (expire > 0 && !ttl)
            expire(key, expire);

        return super.get(key);
    }

    @Override
    public void set(byte[] key, byte[] value) {

        // Only the two-argument set applies the default expiry. The inherited overload that takes
        // an explicit expiry is not overridden and uses the value it is given.
        if (expire > 0)
            super.set(key, value, expire);
        else
            super.set(key, value);
    }

    @Override
    public void set(String key, Object value) {

        if (expire > 0)
            super.set(key, value, expire);
        else
            super.set(key, value);
    }
}
