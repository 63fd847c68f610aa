/*
 * Fans cache operations out over the node memcached host groups listed in local config, with one
 * pooled factory per group registered as memName plus the group's index. Writes go to every group.
 * Reads stop at the first group that returns a value, then try the dbproxy host groups, and end
 * with an empty string. Deletes skip any group whose address text contains 10005.
 */
package com.synolor.mig.tools.memcached;

import com.synolor.mig.tools.annotations.Config;
import com.synolor.mig.tools.config.LocalConfig;

import org.springframework.stereotype.Component;

@Component
public class MemCacheClient {
	private static final String memcacheName = "memName";

	private static final String proxyName = "proxyName";

	@Config("dbproxy.servers")
	private String dbproxyHosts; // dbproxy colloectName

	public void setDbproxyHosts(String dbproxyHosts) {
		this.dbproxyHosts = dbproxyHosts;
	}

	private int proxyPoolSize = 1;

	/**
	 * Splits the config on semicolons; each element is one host group, handed to the factory as
	 * its address list.
	 */
	private String[] getMemHosts() {
		String[] memHosts = LocalConfig.getLocalConfig("MIG.NODE_MEM_LIST").split(";");
		return memHosts;
	}

	private String[] getProxyHosts() {
		String[] proxyHosts = null;
		if (dbproxyHosts != null && !dbproxyHosts.equals("")) {
			proxyHosts = dbproxyHosts.split(";");
		}
		return proxyHosts;
	}

	/**
	 * Returns 1 when the setting is missing or empty; a non-numeric value makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	private int getMemPoolSize() {
		String s = LocalConfig.getLocalConfig("MIG.ACCOUNT.MEMCACHE_POOL_SIZE");
		if (s != null && !s.equals("")) {
			return Integer.valueOf(s);
		}
		return 1;
	}

	public void delete(String key) {
		int i = 0;
		for (String hosts : getMemHosts()) {
			String type = memcacheName + i;
			// The index advances before the skip, so the names used here stay aligned with the
			// names set and get use for the same position.
			i++;
			if (hosts.contains("10005")) {
				continue;
			}
			MemClientFactory.getInstance(type, hosts, getMemPoolSize()).delete(type, key);
		}
	}

	public void set(String key, int ttl, String value) {

		int i = 0;
		for (String hosts : getMemHosts()) {
			String type = memcacheName + i;
			MemClientFactory.getInstance(type, hosts, getMemPoolSize()).set(key, ttl, value);
			i++;
		}
	}

	/**
	 * 从memcache或dbproxy 获取
	 * 
	 * @param key
	 * @return Object as String
	 */
	public Object get(String key) {

		Object result = null;
		int i = 0;
		for (String hosts : getMemHosts()) {
			String type = memcacheName + i;
			MemClientFactory mf = MemClientFactory.getInstance(type, hosts, getMemPoolSize());
			if (mf != null) {
				result = mf.get(type, key);
				if (result != null) {
					return result;
				}

			}
			i++;
		}

		if (result == null) { // 如果缓存没有取值，就去dbproxy取值.
			result = getFromDbproxy(key);
		}

		return result != null ? result : "";// 如果都没取到，返回空
	}

	/**
	 * 直接只从dbproxy中取值
	 * 
	 * @param key
	 * @return
	 */
	public Object getFromDbproxy(String key) {
		Object result = null;

		// getProxyHosts re-splits dbproxyHosts on each call; a null or empty setting returns the
		// empty string without any lookup.
		if (getProxyHosts() != null && getProxyHosts().length > 0) {
			int i = 0;
			for (String hosts : getProxyHosts()) {
				String type = proxyName + i;
				MemClientFactory mf = MemClientFactory.getInstance(type, hosts, proxyPoolSize);
				if (mf != null) {
					result = mf.get(type, key);
					if (result != null) {
						return result;
					}
				}
				i++;
			}
		}
		return "";
	}

	public static void main(String[] args) {
		String a = "192.168.8.95:11211,192.168.8.95:11212,192.168.8.95:11213;192.168.8.95:10005"
				+ ";192.168.8.95:11211,192.168.8.95:11212,192.168.8.95:11213;192.168.8.95:10005"
				+ ";192.168.8.95:11211,192.168.8.95:11212,192.168.8.95:11213;192.168.8.95:10005";

		int i = 0;
		for (String hosts : a.split(";")) {
			String type = memcacheName + i;
			i++;
			if (hosts.contains("10005")) {// dbproxy
				continue;
			}
			System.out.println(hosts + " --> " + type);
		}
	}
}
