/*
 * Namespaces a shared Redis connection by putting "name-" in front of every key, so several
 * logical caches can share one database without clashing. Each read, write, expire and delete
 * rewrites its key through prefixKey before it calls AbstractRedisManager. keys() strips the
 * prefix from its results, so callers only see their own unprefixed keys. The expire and ttl
 * fields set a default lifetime: writes apply it, and when ttl is false reads apply it again.
 * flushDB and dbSize act only on keys under this prefix, not on the whole database.
 */
package com.bratetec.framework.redis.prefix;

import com.bratetec.framework.redis.cache.RedisManager;
import com.bratetec.framework.redis.core.JedisOperation;
import com.bratetec.framework.redis.core.builder.JedisTemplateBuilder;
import com.bratetec.framework.redis.core.config.Configuration;
import com.bratetec.framework.redis.core.manager.AbstractRedisManager;
import com.bratetec.framework.redis.utils.SerializeUtils;

import java.util.HashSet;
import java.util.Set;

import redis.clients.util.SafeEncoder;

public class PrefixRedisManager extends AbstractRedisManager implements RedisManager {

    /**
     * 内部使用常量
     */
    private final static String separate = "-";

    /**
     * name is kept exactly as given, and the constructor derives prefix from it once. An expire of
     * 0 or less means there is no default lifetime. When ttl is false, a positive expire is
     * applied again on every get.
     */
    private String name;
    /**
     * 前缀
     */
    private String prefix = "";

    /**
     * 是否使用ttl
     */
    private boolean ttl = true;

    /**
     * 过期时间
     */
    private int expire = 0;

    /**
     * A null or blank name leaves prefix empty, so keys pass through unchanged. Otherwise name
     * "orders" gives the prefix "orders-", and key "42" is stored as "orders-42". The name is not
     * trimmed when it is used, so " a " gives " a -".
     */
    public PrefixRedisManager(JedisOperation template, String name) {
        super(template);
        this.name = name;
        if (this.name != null && this.name.trim().length() > 0) {
            this.prefix = name + separate;
        }
    }

    /**
     * Lets the builder create the template for the given database index; keys are then prefixed
     * with name as in the main constructor.
     */
    public PrefixRedisManager(JedisTemplateBuilder builder, int database, String name) {
        this(builder.buildJedisTemplate(database), name);
    }

    /**
     * Passing null as name means this manager adds no prefix and acts on the raw keys of the
     * configured database.
     */
    public PrefixRedisManager(Configuration config) {
        this(config.build().buildJedisTemplate(), null);
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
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

    private byte[] prefixKey(byte[] key) {
        return SerializeUtils.serializeBytes(prefix, key);
    }

    private String prefixKey(String key) {
        return prefix + key;
    }

    /**
     * Byte counterpart of the string version below, used by keys() to hand back keys without this
     * manager's prefix.
     */
    private byte[] unprefixKey(byte[] key) {
        return SerializeUtils.deserializeBytes(this.prefix, key);
    }

    /**
     * Assumes key begins with the prefix, as keys() results do. With prefix "orders-" (length 7),
     * "orders-42" becomes "42". A key shorter than the prefix makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String unprefixKey(String key) {
        return key.substring(prefix.length());
    }

    public void expire(byte[] key, int expire) {
        key = this.prefixKey(key);
        super.expire(key, expire);
    }

    public void expire(String key, int expire) {
        key = this.prefixKey(key);
        super.expire(key, expire);
    }

    public boolean isExpire(byte[] key) {
        key = this.prefixKey(key);
        return super.isExpire(key);

    }

    public boolean isExpire(String key) {
        key = this.prefixKey(key);
        return super.isExpire(key);
    }

    public byte[] get(byte[] key) {
        key = this.prefixKey(key);
        // When ttl is false, applying the configured expire again before each read keeps a key
        // alive for as long as it keeps being read. With ttl true, the lifetime set at write time
        // runs out no matter how often the key is read.
        if (this.expire > 0 && !ttl) {
            super.expire(key, this.expire);
        }
        return super.get(key);
    }

    public Object get(String key) {
        key = this.prefixKey(key);
        if (this.expire > 0 && !ttl) {
            super.expire(key, this.expire);
        }
        return super.get(key);
    }

    public void set(byte[] key, byte[] value) {
        key = this.prefixKey(key);
        // A positive configured expire makes every plain set expire; with expire 0 this call gives
        // the key no expiry.
        if (this.expire > 0) {
            super.set(key, value, this.expire);
        } else {
            super.set(key, value);
        }
    }

    /**
     * The explicit expire argument takes the place of the configured default for this write only.
     */
    public void set(byte[] key, byte[] value, int expire) {
        key = this.prefixKey(key);
        super.set(key, value, expire);
    }

    public void set(String key, Object value) {
        key = this.prefixKey(key);
        if (this.expire > 0) {
            super.set(key, value, this.expire);
        } else {
            super.set(key, value);
        }
    }

    public void set(String key, Object value, int expire) {
        key = this.prefixKey(key);
        super.set(key, value, expire);
    }

    public void del(byte[]... keys) {
        // The prefixed keys go into a new array, so the caller's keys array is left unchanged.
        byte[][] prefixKeys = new byte[keys.length][];
        for (int i = 0; i < keys.length; i++) {
            prefixKeys[i] = this.prefixKey(keys[i]);
        }
        super.del(prefixKeys);
    }

    public void del(String... keys) {
        String[] prefixKeys = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            prefixKeys[i] = this.prefixKey(keys[i]);
        }
        super.del(prefixKeys);
    }

    public Set<byte[]> keys(byte[] pattern) {
        // Prefixing the pattern limits matches to this manager's namespace, so "*" becomes
        // "orders-*".
        pattern = prefixKey(pattern);
        // 返回的是原始数据的副本，该副本和原始数据已不存在关系
        Set<byte[]> rawKeys = this.getTemplate().keys(pattern);
        // A null result from the template becomes an empty set, so callers never need a null
        // check.
        if (rawKeys != null) {
            Set<byte[]> keys = new HashSet<byte[]>(rawKeys.size());
            for (byte[] raw : rawKeys) {
                keys.add(this.unprefixKey(raw));
            }
            return keys;
        }
        return new HashSet<byte[]>();
    }

    public Set<String> keys(String pattern) {
        pattern = this.prefixKey(pattern);
        // 返回的是原始数据的副本，该副本和原始数据已不存在关系
        Set<byte[]> rawKeys = this.getTemplate().keys(SafeEncoder.encode(pattern));
        if (rawKeys != null) {
            Set<String> keys = new HashSet<String>(rawKeys.size());
            for (byte[] raw : rawKeys) {
                // Results are decoded with SafeEncoder, the same encoder used for the pattern
                // above.
                keys.add(SafeEncoder.encode(this.unprefixKey(raw)));
            }
            return keys;
        }
        return new HashSet<String>();
    }

    public void flushDB() {
        // keys returns unprefixed keys and del prefixes them again, so only this namespace is
        // deleted. With an empty prefix, "*" matches every key in the database.
        Set<byte[]> keys = this.keys("*".getBytes());
        byte[][] keyArr = keys.toArray(new byte[keys.size()][]);
        this.del(keyArr);
    }

    public Long dbSize() {
        // Counts only the keys that match this prefix, not the size of the whole database.
        return new Long(keys("*".getBytes()).size());
    }


}
