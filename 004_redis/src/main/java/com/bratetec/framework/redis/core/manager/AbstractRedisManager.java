/*
 * Base for cache managers that pass each operation to a JedisOperation template, in both a raw
 * byte-array form and a String/Object form. The String forms encode keys with SafeEncoder and
 * convert values with SerializeUtils, so a value stored by set(String, Object) should be read back
 * with get(String), not the byte-array get. The template either comes from the constructor or is
 * assigned by a subclass before any operation is called.
 */
package com.bratetec.framework.redis.core.manager;

import com.bratetec.framework.redis.core.JedisOperation;
import com.bratetec.framework.redis.utils.SerializeUtils;

import java.util.HashSet;
import java.util.Set;

import redis.clients.util.SafeEncoder;

/**
 * 缓存管理器抽象类。
 */
public abstract class AbstractRedisManager {

    protected JedisOperation template = null;

    /**
     * Leaves template null, so a subclass must assign the protected field before calling any other
     * method here.
     */
    protected AbstractRedisManager() {
    }

    protected AbstractRedisManager(JedisOperation template) {

        this.template = template;
    }

    public JedisOperation getTemplate() {

        return template;
    }

    public void expire(byte[] key, int expire) {

        getTemplate().expire(key, expire);
    }

    public void expire(String key, int expire) {

        getTemplate().expire(key, expire);
    }

    public boolean isExpire(byte[] key) {

        long ttl = getTemplate().ttl(key);
        // Redis reports a TTL of -2 for a missing key, so absent keys count as expired. A key with
        // no expiry (-1) or a positive TTL returns false.
        return (ttl == -2 || ttl == 0);
    }

    public boolean isExpire(String key) {

        long ttl = getTemplate().ttl(key);
        return (ttl == -2 || ttl == 0);
    }

    public byte[] get(byte[] key) {

        return getTemplate().get(key);
    }

    public Object get(String key) {

        // The key is encoded with SafeEncoder and the stored bytes are deserialized, matching how
        // set(String, Object) writes them.
        return SerializeUtils.deserialize(getTemplate()
                .get(SafeEncoder.encode(key)));
    }

    public void set(byte[] key, byte[] value) {

        getTemplate().set(key, value);
    }

    public void set(byte[] key, byte[] value, int expire) {

        getTemplate().setex(key, value, expire);
    }

    public void set(String key, Object value) {

        getTemplate().set(SafeEncoder.encode(key),
                SerializeUtils.serialize(value));
    }

    public void set(String key, Object value, int expire) {

        getTemplate().setex(SafeEncoder.encode(key),
                SerializeUtils.serialize(value), expire);
    }

    public void del(byte[]... keys) {

        getTemplate().del(keys);
    }

    public void del(String... keys) {

        getTemplate().del(keys);
    }

    public void flushDB() {

        getTemplate().flushDB();
    }

    public Long dbSize() {

        return getTemplate().dbsize();
    }

    public Set<byte[]> keys(byte[] pattern) {

        return getTemplate().keys(pattern);
    }

    public Set<String> keys(String pattern) {

        // The pattern is encoded the same way as String keys, so the pattern and the keys use one
        // byte form.
        Set<byte[]> rawKeys = getTemplate().keys(SafeEncoder.encode(pattern));
        if (rawKeys != null) {
            // Each raw key is decoded back into a String. If the template returns null, this
            // method returns an empty set rather than null.
            Set<String> keys = new HashSet<String>(rawKeys.size());
            for (byte[] raw : rawKeys)
                keys.add(SafeEncoder.encode(raw));
            return keys;
        } else {
            return new HashSet<String>();
        }
    }

    public void destory() {

        template.destory();
    }
}
