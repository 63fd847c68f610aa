/*
 * Holds one pool of memcached clients per named address group, built by Spring once properties are
 * set, and hands out pool slots from one shared round-robin counter. Calls without a memType use
 * one client from each group: set and delete reach every group, while get returns the first
 * non-null value. Calls with a memType use only that group's pool, and getCache returns null when
 * that memType has no pool. When testConnection is on, a background thread periodically issues
 * gets through every client of every pool.
 */
package com.synolor.mig.tools.memcached;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.DefaultConnectionFactory;
import net.spy.memcached.HashAlgorithm;
import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

public class MigMemClientFactory implements InitializingBean {
	/** logger */
	private static Logger log = Logger.getLogger(MigMemClientFactory.class);

	/** namespace */
	private String namespace = "";

	/** client pool size */
	private int poolSize = 5;
	/**
	 * When true, init starts the check thread once, after all pools are built.
	 */
	private boolean testConnection = false;
	private long testConnectionPeriod = 60 * 1000;

	/**
	 * A group's entry is put after each of its clients is built, so the entry appears as soon as
	 * the first client exists.
	 */
	private Map<String, MemcachedClient[]> instances = new HashMap<String, MemcachedClient[]>();

	private MemcachedClient[] m = null;

	/**
	 * Maps a group name to its address list, which is passed to AddrUtil.getAddresses and split on
	 * commas by the check thread.
	 */
	private Map<String, String> serverAddrs = new HashMap<String, String>();

	private AtomicInteger currentNum = new AtomicInteger(0);

	private MigMemClientFactory() {

	}

	@Override
	public void afterPropertiesSet() throws Exception {
		init();
	}

	/**
	 * Builds poolSize clients per group, each hashing keys with CRC32 over that group's addresses;
	 * an exception in one group is swallowed and the loop moves on to the next group.
	 */
	private void init() {
		for (String key : serverAddrs.keySet()) {
			try {
				// A new array per group keeps pools from sharing slots.
				m = new MemcachedClient[poolSize];

				log.info("serverUri is " + serverAddrs.get(key));
				log.info("clientPoolSize is " + poolSize);

				for (int i = 0; i <= getPoolSize() - 1; i++) {
					MemcachedClient c = new MemcachedClient(
							new DefaultConnectionFactory(DefaultConnectionFactory.DEFAULT_OP_QUEUE_LEN,
									DefaultConnectionFactory.DEFAULT_READ_BUFFER_SIZE, HashAlgorithm.CRC32_HASH),
							AddrUtil.getAddresses(serverAddrs.get(key)));
					m[i] = c;
					instances.put(key, m);
				}

			} catch (Exception e) {
			}
		}

		if (testConnection) {
			checkConnection(testConnectionPeriod);
		}
	}

	/**
	 * cache set
	 * 
	 * @param key
	 * @param ttl
	 * @param o
	 */
	public void set(String key, int ttl, Object o) {
		// Writes through one client of every group, so the value lands in each group.
		for (MemcachedClient mc : getCache()) {
			mc.set(namespace + key, ttl, o);
		}
	}

	/**
	 * other cache Set
	 * 
	 * @param memType
	 * @param key
	 * @param ttl
	 * @param o
	 */
	public void set(String memType, String key, int ttl, Object o) {
		MemcachedClient mc = getCache(memType);
		mc.set(namespace + key, ttl, o);
	}

	/**
	 * cache get
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		Object o = null;

		// Stops at the first group returning a value; groups are visited in HashMap key order.
		for (MemcachedClient mc : getCache()) {
			o = mc.get(namespace + key);
			if (o != null) {
				log.debug("Cache HIT for KEY: " + key);
				break;
			}
			log.debug("Cache MISS for KEY: " + key);
		}

		return o;

	}

	/**
	 * other cache get
	 * 
	 * @param memType
	 * @param key
	 * @return
	 */
	public Object get(String memType, String key) {
		Object o = null;
		o = getCache(memType).get(namespace + key);
		if (o == null) {
			log.debug("Cache MISS for KEY: " + key);
		} else {
			log.debug("Cache HIT for KEY: " + key);
		}
		return o;
	}

	/**
	 * cache delete
	 * 
	 * @param key
	 * @return
	 */
	public Object delete(String key) {
		Object o = null;

		// Deletes from every group but returns only the result of the last group visited.
		for (MemcachedClient mc : getCache()) {
			o = mc.delete(namespace + key);
		}

		return o;
	}

	/**
	 * other cache delete
	 * 
	 * @param memType
	 * @param key
	 */
	public Object delete(String memType, String key) {
		return getCache(memType).delete(namespace + key);
	}

	/*
	 * 按memType从对应的连接池中取一个MemcachedClient
	 */
	public MemcachedClient getCache(String memType) {
		MemcachedClient c = null;
		try {

			MemcachedClient[] pool = instances.get(memType);
			if (pool != null) {
				// The counter is shared across groups. Example with poolSize 5: counter values 6,
				// 7 and 8 pick slots 1, 2 and 3.
				int i = getNum();
				c = pool[i];
				log.debug("get MemClient from " + memType + " MemcachedFactory Pool. instance[" + i + "]");
			}

		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Example: poolSize 5 and counter 12 give slot 2; a negative counter after int overflow is
	 * negated before the modulus. poolSize must be positive.
	 */
	private int getNum() {
		int i = currentNum.incrementAndGet();
		if (i < 0) {
			i = -i;
		}
		return i % poolSize;
	}

	/**
	 * 获取所有的MemcachedClient
	 * 
	 * @return
	 */
	private MemcachedClient[] getCache() {
		// One slot per group; each group draws its own counter value, so one call advances the
		// counter once per group.
		MemcachedClient[] c = new MemcachedClient[instances.size()];
		int i = 0;
		for (String key : instances.keySet()) {
			try {
				int n = getNum();
				// Any exception here is swallowed and leaves c[i] null.
				c[i] = instances.get(key)[n];
				log.debug("get MemClient from MemcachedFactory Pool. instance[" + i + "]");
			} catch (Exception e) {
			}
			i++;
		}

		return c;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public int getPoolSize() {
		return poolSize;
	}

	/**
	 * Affects pools only if set before init; getNum divides by it, so it should match the pool
	 * length.
	 */
	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public boolean isTestConnection() {
		return testConnection;
	}

	public void setTestConnection(boolean testConnection) {
		this.testConnection = testConnection;
	}

	public long getTestConnectionPeriod() {
		return testConnectionPeriod;
	}

	public void setTestConnectionPeriod(long testConnectionPeriod) {
		this.testConnectionPeriod = testConnectionPeriod;
	}

	public Map<String, String> getServerAddrs() {
		return serverAddrs;
	}

	public void setServerAddrs(Map<String, String> serverAddrs) {
		this.serverAddrs = serverAddrs;
	}

	public void checkConnection(long cycleTime) {
		new CheckClientConnection(cycleTime).start();
	}

	private class CheckClientConnection extends Thread {
		/** cycle time */
		long cycleTime = 1000L * 60;

		/**
		 * constructor
		 * 
		 * @param s
		 */
		public CheckClientConnection(long s) {
			cycleTime = s;
		}

		/**
		 * get test conn keys
		 * 
		 * @param serverAddr
		 * @return
		 */
		private Map<Integer, String> getTestConnKeys(String serverAddr) {

			String[] serverAddrs = serverAddr.split(",");

			Map<Integer, String> map = new HashMap<Integer, String>();
			// Keys 0 to 99 are hashed, and each later key overwrites an earlier one for the same
			// index, so at most one key per address remains.
			for (int i = 0; i < 100; i++) {
				// TODO 生成到每个server的key,当有多个server时，需循环。

				String tempKey = String.valueOf(i);
				map.put(Integer.valueOf(getServerForKey(tempKey, serverAddrs)), tempKey);
			}
			return map;
		}

		/**
		 * get map key
		 * 
		 * @param key
		 * @param serverUris
		 * @return
		 */
		private int getServerForKey(String key, String[] serverUris) {
			// The server index is the CRC32 hash modulo the address count; for example, three
			// addresses and a hash of 10 give index 1.
			int rv = (int) (HashAlgorithm.CRC32_HASH.hash(key) % serverUris.length);
			assert rv >= 0 : "Returned negative key for key " + key;
			assert rv < serverUris.length : "Invalid server number " + rv + " for key " + key;
			return rv;
		}

		@Override
		public void run() {

			Map<Integer, String> map = new HashMap<Integer, String>();
			// An exception skips the sleep, and the loop starts over at once.
			while (true) {
				try {

					// 检测connection map 集合。
					if (!instances.isEmpty()) {
						for (String type : instances.keySet()) {
							String serverAddr = serverAddrs.get(type);
							log.debug("Checked multipart intances :" + type + " Size is " + serverAddrs.size());
							map = getTestConnKeys(serverAddr);

							// Every client of the group gets each test key, so each address that
							// received a key is contacted.
							for (MemcachedClient c : instances.get(type)) {
								if (c != null) {
									Set<Map.Entry<Integer, String>> entries = map.entrySet();
									for (Map.Entry<Integer, String> entry : entries) {
										c.get(entry.getValue());
										log.debug("multipart instance : Server key is " + entry.getKey() + " - Mem Key is " + entry.getValue());
									}
								}
							}

						}
						log.debug("Checked multipart intance end. ");
					}

					Thread.sleep(cycleTime);
				} catch (Exception e) {
					log.warn("Connection caught Excetion . reconnection automatically.");
				}
			}
		}
	}

}
