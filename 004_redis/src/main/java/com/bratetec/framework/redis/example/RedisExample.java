/*
 * Creates a RedisMaster from a properties path and writes the same key into two named managers. It
 * prints values and keys, waits, prints again with the expiry state, then flushes one manager. The
 * master is always released at the end.
 */
package com.bratetec.framework.redis.example;

import com.bratetec.framework.redis.cache.RedisManager;
import com.bratetec.framework.redis.cache.RedisMaster;
import com.bratetec.framework.redis.cache.RedisMasterFactory;

/**
 * 示例：由配置文件创建RedisMaster，在两个命名空间中存取数据并等待过期<br>
 * 参数：配置文件路径，默认为classpath:redis-example.properties
 */
public class RedisExample {

	public static void main(String[] args) throws InterruptedException {
		RedisMaster master = RedisMasterFactory
				.createRedisMaster(args.length > 0 ? args[0] : "classpath:redis-example.properties");
		try {
			RedisManager users = master.getManager("users");
			RedisManager sessions = master.getManager("sessions");
			users.set("tom", "Tom Smith");
			// The same key "tom" is written through both managers, so the output shows whether
			// each keeps its own value.
			sessions.set("tom", "token-123");
			System.out.println("users/tom = " + users.get("tom") + ", sessions/tom = " + sessions.get("tom"));
			System.out.println("users keys = " + users.keys("*") + ", sessions keys = " + sessions.keys("*"));
			// Waits 2.5 seconds so that any expiry shorter than this, set in the configuration,
			// has taken effect before the second read.
			Thread.sleep(2500);
			System.out.println("2.5s later: users/tom = " + users.get("tom") + ", sessions/tom = "
					+ sessions.get("tom") + " (expired: " + sessions.isExpire("tom") + ")");
			users.flushDB();
			System.out.println("after users.flushDB: users size = " + users.dbSize());
		} finally {
			// destory runs in finally, so connections are released even if a step above throws.
			master.destory();
		}
	}
}
