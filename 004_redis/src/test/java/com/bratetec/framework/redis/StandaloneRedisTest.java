/*
 * Runs the Redis wrapper against one local server, started once for the class on PORT, and checks
 * what it wrote through a separate raw Jedis connection. Masters come from either the classpath
 * named config or a generated prefix config. The tests cover key and database isolation, expiry
 * handling, the Spring factory beans, and how configuration parsing falls back on bad or missing
 * input. The server and the raw connection are shared by every test, so any test that calls
 * raw.select must switch back to database 0 before later reads through raw.
 */
package com.bratetec.framework.redis;

import static com.bratetec.framework.redis.RedisServers.b;
import static org.junit.Assert.*;

import com.bratetec.framework.redis.cache.RedisManager;
import com.bratetec.framework.redis.cache.RedisMaster;
import com.bratetec.framework.redis.cache.RedisMasterFactory;
import com.bratetec.framework.redis.core.JedisOperation;
import com.bratetec.framework.redis.core.builder.JedisTemplateBuilder;
import com.bratetec.framework.redis.core.config.Configuration;
import com.bratetec.framework.redis.core.config.ConfigurationFactory;
import com.bratetec.framework.redis.core.config.DatabaseInfo;
import com.bratetec.framework.redis.core.manager.AbstractRedisManager;
import com.bratetec.framework.redis.core.standalone.StandaloneConfiguration;
import com.bratetec.framework.redis.exception.ConfigurationException;
import com.bratetec.framework.redis.prefix.PrefixRedisMaster;
import com.bratetec.framework.redis.spring.JedisOperationFactoryBean;
import com.bratetec.framework.redis.spring.JedisTemplateBuilderFactoryBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

public class StandaloneRedisTest {
	static final int PORT = 17101;
	static RedisServers servers;
	/**
	 * Plain client outside the wrapper, used to see physical key names, TTLs and database layout;
	 * it starts on database 0 and is shared by all tests.
	 */
	static Jedis raw;

	@BeforeClass
	public static void start() throws Exception {
		// One server for the whole class; it stays up until stop runs after the last test.
		servers = new RedisServers();
		servers.server(PORT);
		raw = new Jedis("127.0.0.1", PORT);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Closes the client before stopping the server it talks to.
		raw.close();
		servers.stop();
	}

	/**
	 * Writes a prefix-mode config through servers.file and returns a location that
	 * createRedisMaster and setConfigFile accept. It declares two databases: ttl with a fixed
	 * time-to-live and tti with idle refresh, both expiring after 100. It sets no
	 * redis.managerType, so it relies on the PREFIX default that configurationDefaults checks.
	 */
	String prefixConfig() throws Exception {
		return servers.file("redis.url=127.0.0.1:" + PORT, "redis.databases=ttl,tti", "redis.ttl.ttl=true",
				"redis.ttl.expire=100", "redis.tti.ttl=false", "redis.tti.expire=100");
	}

	@Test
	public void namedMaster() throws Exception {
		RedisMaster master = RedisMasterFactory.createRedisMaster("classpath:redis-named.properties");
		RedisManager users = master.getManager("users");
		// Flushing first keeps keys left from earlier runs out of the dbSize count below.
		users.flushDB();
		users.set("tom", Arrays.asList("Tom", 30));
		// The third argument is seconds: the raw check below expects a TTL above 90.
		users.set(b("raw"), b("bytes"), 100);
		assertEquals(Arrays.asList("Tom", 30), users.get("tom"));
		assertArrayEquals(b("bytes"), users.get(b("raw")));
		// 每个命名空间一个数据库，登记在db0的databases列表中，序号+1
		List<String> databases = raw.lrange("databases", 0, -1);
		assertTrue(databases.containsAll(Arrays.asList("users", "cache")));
		// The database number is the list index plus one, so users at index 0 lives in database 1;
		// raw goes back to 0 right after.
		raw.select(databases.indexOf("users") + 1);
		// -1 is what Redis returns for a key with no expiry, so a set without a timeout adds none.
		assertEquals(-1L, (long) raw.ttl("tom"));
		assertTrue(raw.ttl("raw") > 90);
		raw.select(0);
		// Two keys remain here: tom and raw.
		assertEquals(2L, (long) users.dbSize());
		assertEquals("[tom]", users.keys("t*").toString());
		users.del("tom");
		assertNull(users.get("tom"));
		assertFalse(users.isExpire(b("raw")));
		// An expire of 0 must make isExpire report true, where it reported false just before.
		users.expire(b("raw"), 0);
		assertTrue(users.isExpire(b("raw")));
		master.getManager("cache").set("k", "v");
		// Flushing users must leave the cache manager's database alone, so k is still readable
		// afterwards.
		users.flushDB();
		assertEquals(0L, (long) users.dbSize());
		assertEquals("v", master.getManager("cache").get("k"));
		// 多个线程同时取得未缓存的仓库时得到同一个管理器
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<RedisManager>> shared = new ArrayList<Future<RedisManager>>();
		for (int i = 0; i < 8; i++) {
			// Eight tasks race to create the same uncached manager; each must get back the very
			// instance the master returns afterwards, so creation happens once.
			shared.add(pool.submit(() -> master.getManager("shared")));
		}
		for (Future<RedisManager> manager : shared) {
			assertSame(master.getManager("shared"), manager.get());
		}
		pool.shutdown();
		master.destory();
	}

	@Test
	public void prefixMaster() throws Exception {
		// Prefix mode keeps every manager in one database and stores keys as name-key, as the raw
		// checks on plain-a and plain-c show.
		RedisMaster master = RedisMasterFactory.createRedisMaster(prefixConfig());
		assertTrue(master instanceof PrefixRedisMaster);
		RedisManager plain = master.getManager("plain");
		plain.flushDB();
		plain.set("a", 1);
		plain.set(b("b"), b("2"));
		plain.set("c", "3", 100);
		assertEquals(1, plain.get("a"));
		assertArrayEquals(b("2"), plain.get(b("b")));
		assertEquals("3", plain.get("c"));
		assertEquals(-1L, (long) raw.ttl("plain-a"));
		assertTrue(raw.ttl("plain-c") > 90);
		// dbSize is expected to count only the three keys under this prefix.
		assertEquals(3L, (long) plain.dbSize());
		plain.del("a", "c");
		// keys reports names without the prefix: plain-b comes back as b.
		assertEquals("[b]", plain.keys("*").toString());
		plain.expire("b", 0);
		assertTrue(plain.isExpire("b"));
		master.destory();
	}

	@Test
	public void ttlAndTti() throws Exception {
		// Each case is a config followed by two managers, the first TTL and the second TTI, so the
		// same loop runs in prefix and named mode.
		String[][] cases = { { prefixConfig(), "ttl", "tti" }, { "classpath:redis-named.properties", "users", "cache" } };
		for (String[] names : cases) {
			RedisMaster master = RedisMasterFactory.createRedisMaster(names[0]);
			for (int i = 1; i <= 2; i++) {
				RedisManager manager = master.getManager(names[i]);
				manager.set("k", "v");
				// Cuts the expiry to 5 seconds so the read below can show whether the configured
				// 100 is restored.
				manager.expire("k", 5);
				assertEquals("v", manager.get("k"));
				// The raw template needs the physical key, which carries the prefix only in prefix
				// mode.
				String key = master instanceof PrefixRedisMaster ? names[i] + "-k" : "k";
				// TTI（第二个）读取后刷新为配置的超时时间，TTL不变
				assertEquals(names[i], i == 2, ((AbstractRedisManager) manager).getTemplate().ttl(key) > 5);
			}
			master.destory();
		}
	}

	@Test
	public void prefixIsolation() throws Exception {
		// Two managers share one database under different prefixes; flushing one must leave the
		// other's keys.
		RedisMaster master = RedisMasterFactory.createRedisMaster(prefixConfig());
		RedisManager one = master.getManager("one"), two = master.getManager("two");
		one.flushDB();
		two.flushDB();
		one.set("k", "1");
		two.set("k", "2");
		two.set("x", "3");
		assertEquals("1", one.get("k"));
		assertEquals("[k]", one.keys("*").toString());
		one.flushDB();
		// A second flush on an already empty prefix must not fail.
		one.flushDB();
		assertNull(one.get("k"));
		assertEquals("2", two.get("k"));
		// two still holds k and x.
		assertEquals(2L, (long) two.dbSize());
		master.destory();
	}

	@Test
	public void factoryBeans() throws Exception {
		JedisOperationFactoryBean operationBean = new JedisOperationFactoryBean();
		operationBean.setUrl("127.0.0.1:" + PORT);
		// With only url and db set, the operation is bound to database 3, which raw checks
		// directly.
		operationBean.setDb(3);
		JedisOperation op = operationBean.getObject();
		op.set(b("fb"), b("3"));
		// raw switches to database 3 only for this read and returns to 0 for the checks that
		// follow.
		raw.select(3);
		assertEquals("3", raw.get("fb"));
		raw.select(0);
		op.destory();
		// After setConfigFile the earlier setDb(3) no longer applies: the prefix config names no
		// redis.db, so the write lands in database 0.
		operationBean.setConfigFile(prefixConfig());
		op = operationBean.getObject();
		op.set(b("fb"), b("0"));
		assertEquals("0", raw.get("fb"));
		op.destory();

		JedisTemplateBuilderFactoryBean builderBean = new JedisTemplateBuilderFactoryBean();
		builderBean.setConfigFile("classpath:redis-named.properties");
		JedisTemplateBuilder builder = builderBean.getObject();
		assertEquals(Configuration.ServerMode.STANDALONE, builder.getMode());
		// buildJedisTemplate(3) selects database 3 and must see the value written there earlier.
		op = builder.buildJedisTemplate(3);
		assertEquals("3", op.get("fb"));
		op.destory();
		// With the config file cleared, the builder uses the url, and the no-argument build uses
		// database 0.
		builderBean.setConfigFile(null);
		builderBean.setUrl("127.0.0.1:" + PORT);
		op = builderBean.getObject().buildJedisTemplate();
		assertEquals("0", op.get("fb"));
		op.destory();
	}

	@Test
	public void commands() throws Exception {
		JedisOperationFactoryBean bean = new JedisOperationFactoryBean();
		bean.setUrl("127.0.0.1:" + PORT);
		// Database 4 keeps the shared command checks apart from the keys other tests use in 0 and
		// 3.
		bean.setDb(4);
		JedisOperation op = bean.getObject();
		RedisServers.checkCommands(op);
		op.destory();
	}

	/**
	 * Parses properties from memory, one entry per argument joined with newlines, without touching
	 * the server.
	 */
	static Configuration parse(String... lines) {
		return ConfigurationFactory.parsePropreties(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
	}

	@Test
	public void configurationDefaults() {
		// Unknown type and managerType fall back to STANDALONE and PREFIX. Missing db, url and
		// timeout give 0, localhost:6379 and 2000.
		Configuration config = parse("redis.type=bogus", "redis.managerType=bogus", "redis.databases=a,b",
				"redis.a.ttl=true", "redis.a.expire=30");
		assertEquals(Configuration.ServerMode.STANDALONE, config.getServerMode());
		assertEquals(Configuration.ManagerType.PREFIX, config.getManagerType());
		assertEquals(0, config.getDb());
		assertEquals("localhost:6379", ((StandaloneConfiguration) config).getConnectionInfo().getUrl());
		assertEquals(2000, ((StandaloneConfiguration) config).getConnectionInfo().getTimeout());
		DatabaseInfo a = config.getDatabaseInfos().get("a"), b = config.getDatabaseInfos().get("b");
		assertTrue(a.isTtl());
		assertEquals(30, a.getExpire());
		// Database b has no entries of its own, so expire 0 and ttl true are the defaults.
		assertEquals(0, b.getExpire());
		assertTrue(b.isTtl());

		// Type and manager names match regardless of case: Cluster, sentinel and NAMED are all
		// recognised.
		config = parse("redis.type=Cluster", "redis.managerType=NAMED", "redis.db=3", "redis.url=h1:7001,h2:7002");
		assertEquals(Configuration.ServerMode.CLUSTER, config.getServerMode());
		assertEquals(Configuration.ManagerType.NAMED, config.getManagerType());
		assertEquals(3, config.getDb());
		config = parse("redis.type=sentinel", "redis.host=s1", "redis.port=26000", "redis.readWriteSplitting=true");
		assertEquals(Configuration.ServerMode.SENTINEL, config.build().getMode());
	}

	@Test
	public void configurationErrors() throws Exception {
		try {
			// A null location is rejected with ConfigurationException before anything is read.
			RedisMasterFactory.createRedisMaster(null);
			fail();
		} catch (ConfigurationException e) {
			assertEquals("缺少配置文件！", e.getMessage());
		}
		// A missing path and a missing classpath resource both surface as JedisException. Its
		// cause message names the location without the classpath: prefix.
		for (String missing : Arrays.asList("/nonexistent/redis.properties", "classpath:none.properties")) {
			try {
				RedisMasterFactory.createRedisMaster(missing);
				fail();
			} catch (JedisException e) {
				assertEquals("初始化失败！", e.getMessage());
				assertTrue(e.getCause().getMessage().contains(missing.replace("classpath:", "")));
			}
		}
		try {
			// Parsing a missing File directly throws ConfigurationException instead of the wrapped
			// JedisException.
			ConfigurationFactory.parsePropreties(new File("/nonexistent/redis.properties"));
			fail();
		} catch (ConfigurationException e) {
			assertTrue(e.getMessage().endsWith("】不存在！"));
		}
		// 错误的redis.type/managerType使用默认值：单机、前缀
		RedisMaster master = RedisMasterFactory.createRedisMaster(servers.file("redis.type=bad",
				"redis.managerType=bad", "redis.url=127.0.0.1:" + PORT));
		assertTrue(master instanceof PrefixRedisMaster);
		master.getManager("m").set("k", "v");
		assertEquals("v", master.getManager("m").get("k"));
		master.destory();
	}
}
