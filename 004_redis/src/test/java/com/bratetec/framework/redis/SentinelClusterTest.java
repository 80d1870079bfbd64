package com.bratetec.framework.redis;

import static org.junit.Assert.*;

import com.bratetec.framework.redis.cache.RedisManager;
import com.bratetec.framework.redis.cache.RedisMaster;
import com.bratetec.framework.redis.cache.RedisMasterFactory;
import com.bratetec.framework.redis.core.BinaryJedisTemplate;
import com.bratetec.framework.redis.core.JedisOperation;
import com.bratetec.framework.redis.core.SplittingPool;
import com.bratetec.framework.redis.core.manager.AbstractRedisManager;
import com.bratetec.framework.redis.spring.JedisOperationFactoryBean;

import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.util.Pool;

/**
 * Starts, once for the class, a master on 17201, a replica on 17202, a sentinel on 17203 that
 * monitors them as mymaster, and a three-node cluster on 17301 to 17303. The tests build
 * RedisMaster objects from property files written through RedisServers.file and check which nodes
 * serve reads, that managers keep their keys apart, and that JedisOperationFactoryBean works in
 * both modes.
 */
public class SentinelClusterTest {
	static RedisServers servers;

	@BeforeClass
	public static void start() throws Exception {
		servers = new RedisServers();
		servers.server(17201);
		servers.server(17202, "--replicaof", "127.0.0.1", "17201");
		// The sentinel is started only after replication is up, and the tests wait until it lists
		// the replica, so read-splitting cases can find it.
		RedisServers.until(17202, "master_link_status:up", jedis -> jedis.info("replication"));
		servers.sentinel(17203, 17201);
		RedisServers.until(17203, "17202", jedis -> jedis.sentinelSlaves("mymaster"));
		servers.cluster(17301, 17302, 17303);
	}

	@AfterClass
	public static void stop() throws Exception {
		servers.stop();
	}

	@Test
	public void sentinel() throws Exception {
		// Splitting off sends reads to the master 17201; splitting on with masterCanRead false
		// uses only the replica 17202; both on spread four borrowed connections over both ports.
		// Nothing listens on 17299, so the sentinel list must get past a dead entry, and each case
		// uses its expected ports as a distinct key; get is retried because the replica lags.
		String[][] cases = { { "false", "false", "[17201]" }, { "true", "false", "[17202]" },
				{ "true", "true", "[17201, 17202]" } };
		for (String[] c : cases) {
			RedisMaster master = RedisMasterFactory.createRedisMaster(servers.file("redis.type=sentinel",
					"redis.url=127.0.0.1:17299,127.0.0.1:17203", "redis.masterName=mymaster", "redis.readWriteSplitting=" + c[0],
					"redis.masterCanRead=" + c[1]));
			RedisManager manager = master.getManager("s");
			manager.set(c[2], "v");
			Object value = null;
			for (int i = 0; i < 50 && value == null; i++, Thread.sleep(20)) {
				value = manager.get(c[2]);
			}
			assertEquals("v", value);
			// 读取使用的节点
			Pool<Jedis> pool = ((BinaryJedisTemplate) ((AbstractRedisManager) manager).getTemplate()).getJedisPool();
			Set<Integer> ports = new TreeSet<Integer>();
			for (int i = 0; i < 4; i++) {
				try (Jedis jedis = pool instanceof SplittingPool ? ((SplittingPool) pool).getSlave() : pool.getResource()) {
					ports.add(jedis.getClient().getPort());
				}
			}
			assertEquals(c[2], ports.toString());
			master.destory();
		}
	}

	@Test
	public void cluster() throws Exception {
		// Only two nodes are listed, yet every node of the three must end up with keys. Manager b
		// writes k0 as well, but a's flushDB must leave b's k0 alone; a's size is 20 minus expired
		// k1 and deleted k2 and k3, giving 17.
		RedisMaster master = RedisMasterFactory.createRedisMaster(
				servers.file("redis.type=cluster", "redis.url=127.0.0.1:17301,127.0.0.1:17302"));
		RedisManager a = master.getManager("a"), b = master.getManager("b");
		for (int i = 0; i < 20; i++) {
			a.set("k" + i, i);
		}
		b.set("k0", "b");
		for (int port = 17301; port <= 17303; port++) {
			try (Jedis jedis = new Jedis("127.0.0.1", port)) {
				assertTrue(jedis.dbSize() > 0);
			}
		}
		assertEquals(7, a.get("k7"));
		assertEquals(20, a.keys("k*").size());
		a.expire("k1", 0);
		assertTrue(a.isExpire("k1"));
		a.del("k2", "k3");
		assertEquals(17L, (long) a.dbSize());
		a.flushDB();
		assertEquals(0L, (long) a.dbSize());
		assertEquals("b", b.get("k0"));
		master.destory();
		// The named manager type is refused in cluster mode; the JedisException wraps a cause
		// carrying the message about prefix mode.
		try {
			RedisMasterFactory.createRedisMaster(
					servers.file("redis.type=cluster", "redis.managerType=named", "redis.url=127.0.0.1:17301"));
			fail();
		} catch (JedisException e) {
			assertEquals("分库方式不支持集群模式，请尝试前缀方式(prefix)！", e.getCause().getMessage());
		}
	}

	@Test
	public void factoryBean() throws Exception {
		// One factory bean is reconfigured in place: each getObject builds a fresh operation from
		// the current type, url and master name, and each one is destroyed after the sweep.
		JedisOperationFactoryBean bean = new JedisOperationFactoryBean();
		bean.setType("cluster");
		bean.setUrl("127.0.0.1:17302");
		JedisOperation op = bean.getObject();
		RedisServers.checkCommands(op);
		op.destory();
		bean.setType("sentinel");
		bean.setUrl("127.0.0.1:17203");
		bean.setMasterName("mymaster");
		op = bean.getObject();
		RedisServers.checkCommands(op);
		op.destory();
	}
}
