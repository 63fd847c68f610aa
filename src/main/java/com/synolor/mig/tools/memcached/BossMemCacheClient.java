/*
 * Reads a value by trying each semicolon-separated memcached host group from local config in turn.
 * Each group goes through its own pooled factory, registered as bossName plus the group's index.
 * The first non-null hit is returned, or an empty string when every group misses.
 */
package com.synolor.mig.tools.memcached;

import com.synolor.mig.tools.config.LocalConfig;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class BossMemCacheClient {

	private static Logger log = Logger.getLogger(BossMemCacheClient.class);

	private static MemcachedClient mc = null;

	private static final String bossName = "bossName"; // 每组boss缓存一个pool

	private String[] bossMemHosts; // 从boss缓存中取值的config

	/**
	 * Re-reads the config on every call; when the setting is absent, the array split on an earlier
	 * call is kept.
	 */
	private String[] getMemHosts() {
		String bossMemString = LocalConfig.getLocalConfig("MIG.BOSS_MEM_ADDR_AND_PORT");
		if (bossMemString != null) {
			bossMemHosts = bossMemString.split(";");
		}
		return bossMemHosts;
	}

	public Object get(String key) {
		Object result = null;

		int i = 0;
		for (String hosts : getMemHosts()) {
			MemClientFactory mf = MemClientFactory.getInstance(bossName + i, hosts, 1);
			if (mf != null) {
				result = mf.get(key);
				if (result != null) {
					return result;
				}
			}

			i++;

		}
		return result != null ? result : "";// 如果都没取到，返回空
	}

	public static void main(String[] args) {
		BossMemCacheClient bmcc = new BossMemCacheClient();

		String result = null;
		int i = 0;
		result = (String) bmcc.get("11201193287");
		System.out.println("get key value is :" + result);
		i++;

		System.out.println(i);

	}

}
