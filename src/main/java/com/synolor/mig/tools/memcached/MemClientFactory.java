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

/**
 * The memcache client SPY start at here.
 */
public class MemClientFactory {

	/** logger */
	private static Logger log = Logger.getLogger(MemClientFactory.class);

	/** namespace */
	private final String NAMESPACE = "";

	/** memecache client */
	private MemcachedClient[] m;

	/** instance for null */
	private static MemClientFactory instance = null;

	/**
	 * Maps each memType to one factory. It is created on the first request and reused after that,
	 * so later serverUri or pool size values for the same name are ignored.
	 */
	private static Map<String, MemClientFactory> instances = new HashMap<String, MemClientFactory>(); // 多个缓存对象
	/**
	 * Shared by both getInstance forms. Only the first factory ever created starts the checking
	 * thread, and that one thread then probes the single instance and every map entry.
	 */
	private static boolean isTestConn = false; // 是否检测连接，只会启动一次检测连接线程

	/** client pool size */
	private int poolSize = 5;

	/** servers */
	private String servers = "127.0.0.1:11211";

	/** currentnum */
	private AtomicInteger currentNum = new AtomicInteger(0);

	/** cycletime */
	private static long cycleTime = 1000L * 60;

	/** constructor */
	private MemClientFactory(String serverUri, int clientPoolSize) {
		// If creation fails partway, the remaining slots stay null and getCache can return null
		// for them.
		try {
			poolSize = clientPoolSize;
			this.servers = serverUri;
			m = new MemcachedClient[poolSize];

			log.debug("serverUri is " + this.servers);
			log.debug("clientPoolSize is " + poolSize);

			// Every slot is a separate client over the same server list with CRC32 hashing, so all
			// slots route a given key to the same server.
			for (int i = 0; i <= poolSize - 1; i++) {
				MemcachedClient c = new MemcachedClient(
						new DefaultConnectionFactory(DefaultConnectionFactory.DEFAULT_OP_QUEUE_LEN,
								DefaultConnectionFactory.DEFAULT_READ_BUFFER_SIZE, HashAlgorithm.CRC32_HASH),
						AddrUtil.getAddresses(this.servers));
				m[i] = c;

			}

		} catch (Exception e) {
			log.error("init MemClientFactory failed!");
			e.printStackTrace();
		}
	}

	/**
	 * Singleton Design Pattern<br>
	 * If not found, returns null.
	 * 
	 * @return the Factory
	 */
	public static MemClientFactory getInstance() {
		if (instance == null) {
			return null;
		}
		return instance;
	}

	/**
	 * Singleton Design Pattern (lazy, enthusiastic).<br>
	 * If not found, creates one and returns it.
	 * 
	 * @param serverUri
	 *            server uri
	 * @param clientPoolSize
	 *            pool size
	 * @return the Factory
	 */
	public synchronized static MemClientFactory getInstance(String serverUri, int clientPoolSize) {
		log.debug("Instance: " + instance);
		// Built only once. Arguments passed on later calls are ignored.
		if (instance == null) {
			log.debug("Creating a new instance");
			instance = new MemClientFactory(serverUri, clientPoolSize);
			if (!isTestConn) {
				instance.checkConnection(cycleTime);
			}

		}

		return instance;
	}

	/**
	 * Singleton Design Pattern (lazy, enthusiastic).<br>
	 * If not found, creates one and returns it.
	 * 
	 * @param memType
	 *            指别于其他MemClient 客户端
	 * @param serverUri
	 *            server uri
	 * @param clientPoolSize
	 *            pool size
	 * @return -- other instance
	 */
	public synchronized static MemClientFactory getInstance(String memType, String serverUri, int clientPoolSize) {
		// 将不同的缓存对象缓存起来
		if (instances.size() == 0 || !instances.containsKey(memType)) {
			log.debug("Creating a new instance: " + memType);
			// Runs under the class lock, so concurrent first calls for one name build only one
			// factory.
			MemClientFactory mf = new MemClientFactory(serverUri, clientPoolSize);
			instances.put(memType, mf);

			if (!isTestConn) {
				mf.checkConnection(cycleTime);
			}

		}

		return instances.get(memType);
	}

	/**
	 * cache set
	 * 
	 * @param key
	 * @param ttl
	 * @param o
	 */
	public void set(String key, int ttl, Object o) {
		// Uses this object's own pool. NAMESPACE is empty, so the key is sent exactly as given.
		getCache().set(NAMESPACE + key, ttl, o);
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
		// Goes through the registry entry for memType, not this object's pool, so memType must
		// already be registered.
		getCache(memType).set(NAMESPACE + key, ttl, o);
	}

	/**
	 * cache get
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		Object o = null;
		o = getCache().get(NAMESPACE + key);
		if (o == null) {
			log.debug("Cache MISS for KEY: " + key);
		} else {
			log.debug("Cache HIT for KEY: " + key);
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
		o = getCache(memType).get(NAMESPACE + key);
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
		return getCache().delete(NAMESPACE + key);
	}

	/**
	 * other cache delete
	 * 
	 * @param memType
	 * @param key
	 */
	public void delete(String memType, String key) {
		log.debug("delete key : " + key + " and memType is : " + memType);
		getCache(memType).delete(NAMESPACE + key);
	}

	/**
	 * get num
	 * 
	 * @return
	 */
	private int getNum() {
		// Round-robin: the counter goes 1, 2, 3, ... so with poolSize 5 the slots used are 1, 2,
		// 3, 4, 0 in turn. A negative count after wraparound is flipped before the modulo.
		int i = currentNum.incrementAndGet();
		if (i < 0) {
			i = -i;
		}
		return i % poolSize;
	}

	/**
	 * memcached client cache
	 * 
	 * @return
	 */
	public MemcachedClient getCache() {
		MemcachedClient c = null;
		try {
			int i = getNum();
			c = m[i];
			log.debug("get MemClient from MemcachedFactory Pool. instance[" + i + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * memcached client
	 * 
	 * @return
	 */
	public MemcachedClient[] getM() {
		return m;
	}

	/**
	 * get server uri
	 * 
	 * @return
	 */
	public String getServerUri() {
		return servers;
	}

	/**
	 * other memcached cache
	 * 
	 * @param memType
	 * @return
	 */
	public MemcachedClient getCache(String memType) {

		MemcachedClient c = null;
		try {

			MemClientFactory mf = instances.get(memType);
			if (mf != null) {

				// Uses mf's own counter and pool, so the result does not depend on which factory
				// this is called on.
				int i = mf.getNum();
				c = mf.getM()[i];

				// The server list is built only for the debug log.
				Object[] oArray = c.getAvailableServers().toArray();
				StringBuffer sb = new StringBuffer();
				sb.append("availableservers : [");
				for (Object o : oArray) {
					sb.append(o.toString()).append("|");
				}
				sb.append("]");
				log.debug(sb.toString());

				log.debug("get MemClient from " + memType + " MemcachedFactory Pool. instance[" + i + "]");
			}

		} catch (Exception e) {
		}
		// Any failure, including an unknown memType, results in null.
		return c;
	}

	/**
	 * set check time
	 * 
	 * @param cycleTime
	 */
	public static void setCycleTime(long cycleTime) {
		MemClientFactory.cycleTime = cycleTime;
	}

	/**
	 * start checkout thread
	 * 
	 * @param cycleTime
	 */
	private void checkConnection(long cycleTime) {
		new CheckClientConnection(cycleTime).start();
		// Set after starting, so no later factory starts a second thread. The running thread still
		// reaches later factories because it reads the static map each cycle.
		isTestConn = true;
	}

	private static class CheckClientConnection extends Thread {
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
		 * @param mcf
		 * @return
		 */
		private Map<Integer, String> getTestConnKeys(MemClientFactory mcf) {

			// Same comma-separated list that was given to AddrUtil.
			String[] serverAddrs = mcf.getServerUri().split(",");

			Map<Integer, String> map = new HashMap<Integer, String>();
			// Keys "0" to "99" are bucketed by server index, and the last key wins in each bucket.
			// The result is at most one probe key per server; with two servers, indexes 0 and 1.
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
			// The long hash is reduced modulo the server count before the int cast, so rv stays in
			// 0..n-1.
			int rv = (int) (HashAlgorithm.CRC32_HASH.hash(key) % serverUris.length);
			assert rv >= 0 : "Returned negative key for key " + key;
			assert rv < serverUris.length : "Invalid server number " + rv + " for key " + key;
			return rv;
		}

		@Override
		public void run() {

			Map<Integer, String> map = new HashMap<Integer, String>();
			// Runs for the life of the JVM. A get on each probe key touches every client's
			// connections.
			while (true) {
				try {

					// 检测连接
					if (instance != null) {
						map = getTestConnKeys(instance);
						// 遍历Client 池子，获取Key值
						for (MemcachedClient c : instance.getM()) {
							if (c != null) {
								Set<Map.Entry<Integer, String>> entries = map.entrySet();
								for (Map.Entry<Integer, String> entry : entries) {
									c.get(entry.getValue());
									log.debug("single instance : key is " + entry.getKey());
								}

							}
						}
						log.debug("Checked single intance end. ");
					}

					// 检测connection map 集合。
					if (!instances.isEmpty()) {
						for (String type : instances.keySet()) {
							MemClientFactory mcf = instances.get(type);
							log.debug("Checked multipart intances :" + type + " Size is " + mcf.getM().length);
							map = getTestConnKeys(mcf);

							for (MemcachedClient c : mcf.getM()) {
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

					// cycleTime was copied when the thread was made, so setCycleTime affects only
					// threads started afterwards. An exception above skips this sleep, and the
					// next round starts at once.
					Thread.sleep(cycleTime);
				} catch (Exception e) {
					log.warn("Connection caught Excetion . reconnection automatically." + e);
				}
			}
		}
	}
}
