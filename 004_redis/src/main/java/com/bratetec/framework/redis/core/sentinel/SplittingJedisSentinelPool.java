/*
 * A sentinel-backed pool that also keeps one JedisPool per replica. The constructor builds the
 * master side through JedisSentinelPool. It then asks the sentinels for replicas until one
 * sentinel answers, and keeps a pool for each replica that is not flagged as down or disconnected.
 * getMaster returns a master connection. getSlave round-robins over the replica pools and, unless
 * slaveOnly, the master as well. The replica list is fixed at construction. destroy releases the
 * replica pools and then the master pool.
 */
package com.bratetec.framework.redis.core.sentinel;

import com.bratetec.framework.redis.core.JedisUtils;
import com.bratetec.framework.redis.core.SplittingPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.exceptions.JedisException;

/**
 * 读写分离的哨兵连接池<br>
 * 主库的连接由JedisSentinelPool提供（随哨兵切换），从库为创建时哨兵报告的在线从库。
 */
public class SplittingJedisSentinelPool extends JedisSentinelPool implements SplittingPool {

    // 只从从库读取（主库不可读）
    private final boolean slaveOnly;
    /**
     * Filled only in the constructor. It stays empty if no sentinel answered or none reported a
     * usable replica.
     */
    private final List<JedisPool> slavePools = new ArrayList<JedisPool>();
    /**
     * Round-robin counter shared by all threads calling getSlave. It is atomic so concurrent calls
     * each get their own step.
     */
    private final AtomicInteger next = new AtomicInteger();

    public SplittingJedisSentinelPool(String masterName, boolean slaveOnly, Set<String> sentinels,
            GenericObjectPoolConfig poolConfig, int timeout, String password, int database) {
        super(masterName, sentinels, poolConfig, timeout, password, database);
        this.slaveOnly = slaveOnly;
        for (String sentinel : sentinels) {
            HostAndPort hostAndPort = JedisUtils.toHostAndPort(sentinel);
            Jedis jedis = new Jedis(hostAndPort.getHost(), hostAndPort.getPort(), timeout);
            try {
                for (Map<String, String> slave : jedis.sentinelSlaves(masterName)) {
                    String flags = slave.get("flags");
                    // Skips replicas whose flags contain "down" or "disconnected".
                    if (!flags.contains("down") && !flags.contains("disconnected")) {
                        slavePools.add(new JedisPool(poolConfig, slave.get("ip"),
                                Integer.parseInt(slave.get("port")), timeout, password, database));
                    }
                }
                // Stops after the first sentinel that answers, so the replica list comes from that
                // one sentinel only.
                break;
            } catch (JedisException e) {
                // A failing sentinel is logged and skipped, and the next one is tried.
                log.warn("无法从哨兵【" + sentinel + "】获取从库：" + e.getMessage());
            } finally {
                // The temporary sentinel connection is closed on every path, success or failure.
                jedis.close();
            }
        }
    }

    @Override
    public Jedis getMaster() {
        return getResource();
    }

    /**
     * 轮流返回从库的连接，主库可读时主库也参与；没有从库时返回主库的连接
     */
    @Override
    public Jedis getSlave() {
        // Counts the round-robin slots. For example, 2 replicas with the master readable gives 3
        // slots: index 0 and 1 go to replicas, index 2 goes to the master.
        int count = slavePools.size() + (slaveOnly ? 0 : 1);
        // Masking with MAX_VALUE keeps the index non-negative after the counter wraps past
        // Integer.MAX_VALUE. With slaveOnly and no replicas, count is 0, so idx is 0 and the
        // master is used.
        int idx = count == 0 ? 0 : (next.getAndIncrement() & Integer.MAX_VALUE) % count;
        return idx < slavePools.size() ? slavePools.get(idx).getResource() : getResource();
    }

    @Override
    public void destroy() {
        // Replica pools are destroyed first, then the inherited master pool.
        for (JedisPool pool : slavePools) {
            pool.destroy();
        }
        super.destroy();
    }
}
