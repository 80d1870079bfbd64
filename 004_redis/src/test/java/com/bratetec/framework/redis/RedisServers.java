package com.bratetec.framework.redis;

import static org.junit.Assert.*;

import com.bratetec.framework.redis.core.JedisOperation;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.util.SafeEncoder;

/** Starts real redis-server / redis-sentinel processes on loopback ports and stops them. */
public class RedisServers {
	/**
	 * Temp directory holding logs, generated config files and the cluster node files; stop removes
	 * it.
	 */
	private final File dir;
	private final List<Process> processes = new ArrayList<Process>();

	public RedisServers() throws Exception {
		dir = Files.createTempDirectory("redis-test").toFile();
	}

	/**
	 * --save "" and --appendonly no turn off both persistence modes, so nothing is written apart
	 * from logs; extra arguments come after these defaults.
	 */
	public void server(int port, String... extra) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("redis-server", "--port", "" + port, "--bind",
				"127.0.0.1", "--save", "", "--appendonly", "no", "--dir", dir.getPath()));
		cmd.addAll(Arrays.asList(extra));
		launch(port, cmd.toArray(new String[0]));
	}

	/**
	 * The sentinel reads a generated config file that monitors the master as mymaster with a
	 * quorum of 1, so this one sentinel alone decides.
	 */
	public void sentinel(int port, int masterPort) throws Exception {
		String conf = file("port " + port, "bind 127.0.0.1", "sentinel monitor mymaster 127.0.0.1 " + masterPort + " 1");
		launch(port, "redis-sentinel", conf);
	}

	/**
	 * Each node starts cluster-enabled with its own node file; --cluster-yes accepts the proposed
	 * slot layout without a prompt and the tool must exit with 0. Slot assignment spreads to the
	 * nodes after that, so each node is polled until it reports cluster_state:ok.
	 */
	public void cluster(int... ports) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("redis-cli", "--cluster", "create"));
		for (int port : ports) {
			server(port, "--cluster-enabled", "yes", "--cluster-config-file", "nodes-" + port + ".conf");
			cmd.add("127.0.0.1:" + port);
		}
		cmd.add("--cluster-yes");
		assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(new File(dir, "create.log")).start().waitFor());
		for (int port : ports) {
			until(port, "cluster_state:ok", jedis -> jedis.clusterInfo());
		}
	}

	/**
	 * Output and errors go to a log named after the port.
	 */
	private void launch(int port, String... cmd) throws Exception {
		processes.add(new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(new File(dir, port + ".log")).start());
		until(port, "PONG", jedis -> jedis.ping());
	}

	/** Waits until the reply of a command on a port contains the text. */
	public static void until(int port, String text, Function<Jedis, Object> command) throws Exception {
		// Up to 100 tries at 100 ms, about 10 seconds; connection failures while the process
		// starts are swallowed, and String.valueOf lets lists, strings and null replies be matched
		// as text.
		for (int i = 0; i < 100; i++) {
			try (Jedis jedis = new Jedis("127.0.0.1", port)) {
				if (String.valueOf(command.apply(jedis)).contains(text)) {
					return;
				}
			} catch (Exception e) {
				// not up yet
			}
			Thread.sleep(100);
		}
		fail("port " + port + ": no " + text);
	}

	/** Writes a file of lines in the temp dir, returning its path. */
	public String file(String... lines) throws Exception {
		// createTempFile gives each call a unique name, so several configs can coexist in the
		// directory.
		File file = File.createTempFile("redis", ".conf", dir);
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(String.join("\n", lines));
		}
		return file.getPath();
	}

	/**
	 * destroyForcibly is followed by waitFor so the processes are gone before their files are
	 * deleted; only files directly in the directory are removed, then the directory itself.
	 */
	public void stop() throws Exception {
		for (Process process : processes) {
			process.destroyForcibly().waitFor();
		}
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
	}

	/** The command families of JedisOperation on a real server (keys share a hash tag for the cluster). */
	public static void checkCommands(JedisOperation op) {
		// Every key carries the {t} hash tag so all of them land in one cluster slot, which
		// multi-key commands such as del, mget and rpoplpush need.
		byte[] s = b("{t}s"), n = b("{t}n"), h = b("{t}h"), l = b("{t}l"), l2 = b("{t}l2"), z = b("{t}z"), set = b("{t}set");
		op.del(s, n, h, l, l2, z, set);
		// Trace: get returns v; getSet returns v and stores w; setnx fails on the existing key;
		// setnxex succeeds once with a 100 s TTL; psetex takes milliseconds; mget returns w, x, p
		// and null for the missing key.
		op.set(s, b("v"));
		assertEquals("v", op.get("{t}s"));
		assertArrayEquals(b("v"), op.getSet(s, b("w")));
		assertFalse(op.setnx(s, b("x")));
		assertTrue(op.setnxex(b("{t}s2"), b("x"), 100));
		assertFalse(op.setnxex(b("{t}s2"), b("y"), 100));
		assertTrue(op.ttl("{t}s2") > 90);
		op.psetex(b("{t}s3"), b("p"), 100000);
		assertEquals(Arrays.asList("w", "x", "p", null), op.mget("{t}s", "{t}s2", "{t}s3", "{t}none"));
		assertTrue(op.del("{t}s2", "{t}s3"));
		// Counter trace: 10, incr 11, incrBy 5 gives 16, decr 15, decrBy 10 gives 5, incrByFloat
		// 0.5 gives 5.5.
		op.setex(n, b("10"), 100);
		assertEquals(11L, (long) op.incr(n));
		assertEquals(16L, (long) op.incrBy(n, 5));
		assertEquals(15L, (long) op.decr(n));
		assertEquals(5L, (long) op.decrBy(n, 10));
		assertEquals(5.5, op.incrByFloat(n, 0.5), 0);
		// Hash trace: a=1, b=2 added, hsetnx on a fails, hincrBy turns a into 3, hdel removes b,
		// leaving {a=3} with length 1.
		op.hset(h, b("a"), b("1"));
		Map<byte[], byte[]> hash = new HashMap<byte[], byte[]>();
		hash.put(b("b"), b("2"));
		op.hmset(h, hash);
		assertFalse(op.hsetnx(h, b("a"), b("9")));
		assertEquals(3L, (long) op.hincrBy(h, b("a"), 2));
		assertEquals(Arrays.asList("3", "2"), op.hmget("{t}h", "a", "b"));
		assertEquals(1L, (long) op.hdel(h, b("b")));
		assertEquals("{a=3}", op.hgetAll("{t}h").toString());
		assertFalse(op.hexists("{t}h", "b"));
		assertEquals(1L, (long) op.hlen(h));
		// List trace: [a,b,a,c,a]; lremFirst drops the first a giving [b,a,c,a]; lremAll gives
		// [b,c]; lpush x gives [x,b,c]; ltrimFromLeft 2 keeps [x,b]; rpoplpush moves b to l2,
		// brpop takes it back out and l keeps only x.
		op.rpush("{t}l", "a", "b", "a", "c", "a");
		assertTrue(op.lremFirst(l, b("a")));
		assertEquals(Arrays.asList("b", "a", "c", "a"), op.lrange("{t}l", 0, -1));
		assertTrue(op.lremAll(l, b("a")));
		op.lpush(l, b("x"));
		op.ltrimFromLeft(l, 2);
		assertEquals(Arrays.asList("x", "b"), op.lrange("{t}l", 0, -1));
		assertArrayEquals(b("b"), op.rpoplpush(l, l2));
		assertArrayEquals(b("b"), op.brpop(1, l2));
		assertEquals("x", op.lindex("{t}l", 0));
		assertTrue(op.sadd(set, b("m")));
		assertFalse(op.sadd(set, b("m")));
		assertEquals("[m]", op.smembers("{t}set").toString());
		// Sorted set trace: m1 to m5 score 1 to 5; m2 has rank 1 and reverse rank 3; removing
		// scores 1 to 2 drops m1 and m2, removing rank -1 drops m5, leaving m3 and m4; removing m3
		// leaves one member.
		for (int i = 1; i <= 5; i++) {
			op.zadd(z, i, b("m" + i));
		}
		assertEquals(2.0, op.zscore("{t}z", "m2"), 0);
		assertEquals(1L, (long) op.zrank("{t}z", "m2"));
		assertEquals(3L, (long) op.zrevrank("{t}z", "m2"));
		assertEquals("[m4, m3]", op.zrevrangeByScore("{t}z", 4, 3).toString());
		assertEquals(2L, (long) op.zremByScore(z, 1, 2));
		assertEquals(1L, (long) op.zremByRank(z, -1, -1));
		assertEquals("[m3, m4]", op.zrange("{t}z", 0, -1).toString());
		assertTrue(op.zrem(z, b("m3")));
		assertEquals(1L, (long) op.zcard("{t}z"));
	}

	/**
	 * SafeEncoder turns the text into UTF-8 bytes.
	 */
	public static byte[] b(String text) {
		return SafeEncoder.encode(text);
	}
}
