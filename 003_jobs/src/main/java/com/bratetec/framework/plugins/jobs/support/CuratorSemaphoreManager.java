/*
 * Holds one lazily started Curator client for ZooKeeper and hands out inter-process semaphore
 * mutexes on it. The connection settings are plain properties read only when the client is first
 * built, so they must be set before the first getClient or getSemaphone call; later changes do not
 * reach an existing client.
 */
package com.bratetec.framework.plugins.jobs.support;

import java.util.ArrayList;
import java.util.List;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.framework.recipes.locks.InterProcessSemaphoreMutex;
import org.apache.curator.retry.RetryNTimes;
import org.apache.zookeeper.ZooDefs.Perms;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Id;

/**
 * 一个简单的分布式信号量锁管理器。<br>
 *
 */
public class CuratorSemaphoreManager {
	/**
	 * 这是一个数据库锁
	 */
	private final static String DEFAULT_DATA="\u8fd9\u662f\u4e00\u4e2a\u6570\u636e\u5e93\u9501";
	
	
	/**
	 * Curator prefixes every lock path with this namespace, so lock names only need to be unique
	 * within it.
	 */
	private String namespace = "job-locks";
	
	private String username = "auth";
	
	private String password = "auth";
	
	private String url = "localhost:2181";
	
	private CuratorFramework client;

	/**
	 * 获取命名空间
	 * @return
	 */
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * 获取用户名(digest模式)
	 * @return
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 获取登录密码(digest模式)
	 * @return
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 获取Zookeeper连接地址
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 获取认证信息
	 * @return
	 */
	public String getAuth() {
		// Digest credentials in user:password form, used both for client authorization and as the
		// ACL identity.
		return new StringBuilder(getUsername()).append(":").append(getPassword()).toString();
	}

	private void init() {
		//ACL列表
		ACLProvider aclProvider = new ACLProvider() {
			private List<ACL> acl;
			private synchronized void init(){
				if (acl==null){
					acl = new ArrayList<ACL>();
					acl.add(new ACL(Perms.ALL, new Id("auth",getAuth())));
				}
			}
			@Override
			public List<ACL> getDefaultAcl() {
				if(acl==null){
					init();
				}
				return acl;
			}
			@Override
			public List<ACL> getAclForPath(String path) {
				if(acl==null){
					init();
				}
				return acl;
			}
		};
		//认证方式
		String scheme = "digest";
		//认证信息
		byte[] auth = getAuth().getBytes();
		//连接超时时间(毫秒)
		int connectionTimeoutMs = 5000;
		//初始化默认值（整个Semaphore锁的文本内容，基本没用）
		byte[] defaultData = DEFAULT_DATA.getBytes();
		//关闭连接时最大的等待时间(毫秒)
		int maxCloseWaitMs = 5000;
		//重试机制，每隔5000毫秒重试一次，直到连接上Zookeeper为止
		RetryPolicy retryPolicy = new RetryNTimes(Integer.MAX_VALUE,5000);
		final CuratorFramework clientinit = CuratorFrameworkFactory.builder()
				.aclProvider(aclProvider)
				.authorization(scheme, auth)
				.connectionTimeoutMs(connectionTimeoutMs)
				.connectString(getUrl())
				.defaultData(defaultData)
				.maxCloseWaitMs(maxCloseWaitMs)
				.namespace(getNamespace())
				.retryPolicy(retryPolicy).build();
		clientinit.start();
		// The field is assigned only after start, so getClient never hands out an unstarted
		// client.
		client = clientinit;
	}
	
	/**
	 * Synchronized so that concurrent first callers build and start a single client.
	 */
	public synchronized CuratorFramework getClient() {
		if (client==null)
		{
			init();
		}
		return client;
	}

	public InterProcessSemaphoreMutex getSemaphone(String lockName) {
		// Paths must be absolute: for example, locks/a becomes /locks/a, which with the default
		// namespace lives at /job-locks/locks/a.
		if (!lockName.startsWith("/"))
		{
			lockName = "/"+lockName;
		}
		// Each call returns a new mutex object, and two such objects on the same path still
		// exclude each other, across processes too.
		return new InterProcessSemaphoreMutex(getClient(), lockName);
		
	}
}
