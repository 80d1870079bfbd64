/*
 * Quartz lock handler that takes named locks from ZooKeeper through Curator semaphore mutexes
 * instead of database rows. Each thread keeps a map of the locks it holds, so calling obtainLock
 * again for a name it already holds does nothing. Inside a Spring transaction, the lock is
 * released by a synchronization after the transaction completes and releaseLock does nothing;
 * outside a transaction, releaseLock frees it at once.
 */
package com.bratetec.framework.plugins.jobs.support;

import com.bratetec.framework.commons.SpringContextUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.curator.framework.recipes.locks.InterProcessSemaphoreMutex;
import org.quartz.impl.jdbcjobstore.LockException;
import org.quartz.impl.jdbcjobstore.Semaphore;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 基于Zookeeper的Quartz锁（org.quartz.jobStore.lockHandler.class）。<br>
 * 由Quartz按类名创建，通过Spring容器取得CuratorSemaphoreManager；
 * 锁在obtainLock时取得，由同一线程releaseLock时释放。<br>
 * 在Spring事务中取得的锁保持到事务结束（与Quartz的数据库行锁一样），
 * 否则其他线程会在未提交的数据上等待，而本事务又在等锁。
 */
public class CuratorSemaphore implements Semaphore {

	/**
	 * 当前线程持有的锁
	 */
	private final ThreadLocal<Map<String, InterProcessSemaphoreMutex>> locks = new ThreadLocal<Map<String, InterProcessSemaphoreMutex>>() {
		@Override
		protected Map<String, InterProcessSemaphoreMutex> initialValue() {
			return new HashMap<String, InterProcessSemaphoreMutex>();
		}
	};

	/**
	 * Resolved lazily from the Spring context on first use, because Quartz creates this object by
	 * class name; volatile so that every thread sees the cached manager.
	 */
	private volatile CuratorSemaphoreManager manager;

	private CuratorSemaphoreManager getManager() {
		if (manager == null) {
			manager = SpringContextUtils.getBean(CuratorSemaphoreManager.class);
		}
		return manager;
	}

	@Override
	public boolean obtainLock(Connection conn, final String lockName) throws LockException {
		final Map<String, InterProcessSemaphoreMutex> owned = locks.get();
		if (!owned.containsKey(lockName)) {
			InterProcessSemaphoreMutex mutex = getManager().getSemaphone(lockName);
			try {
				// Blocks with no timeout until the mutex is held; any failure is wrapped in
				// LockException and the lock is not recorded.
				mutex.acquire();
			} catch (Exception e) {
				throw new LockException("取得锁失败：" + lockName, e);
			}
			owned.put(lockName, mutex);
			if (TransactionSynchronizationManager.isSynchronizationActive()) {
				TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
					@Override
					public void afterCompletion(int status) {
						// Uses the map captured from the acquiring thread and releases after
						// either commit or rollback, since status is not checked.
						release(owned.remove(lockName), lockName);
					}
				});
			}
		}
		// Reports success whenever the method returns normally, because a failed acquire throws
		// instead.
		return true;
	}

	@Override
	public void releaseLock(String lockName) throws LockException {
		// Inside a transaction, the lock stays held until the registered synchronization frees it.
		if (!TransactionSynchronizationManager.isSynchronizationActive()) {
			release(locks.get().remove(lockName), lockName);
		}
	}

	private void release(InterProcessSemaphoreMutex mutex, String lockName) {
		if (mutex != null) {
			try {
				mutex.release();
			} catch (Exception e) {
				throw new IllegalStateException("释放锁失败：" + lockName, e);
			}
		}
	}

	@Override
	public boolean requiresConnection() {
		// false tells Quartz that this lock handler needs no database connection.
		return false;
	}
}
