/*
 * Stores keys straight into two memcached servers through separately named factory pools. It then
 * expects BossMemCacheClient to find values on either server and to return an empty string for a
 * key on neither.
 */
package com.synolor.mig.tools.memcached;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BossMemCacheClientTest {

	@Test
	public void readsFromBossCache() throws Exception {
		String key = "boss" + System.nanoTime();
		// The final get() waits for the store to finish, so the read below cannot race it.
		MemClientFactory.getInstance("boss-test", "127.0.0.1:11211", 1).getCache("boss-test").set(key, 60, "b1").get();
		BossMemCacheClient boss = new BossMemCacheClient();
		assertEquals("b1", boss.get(key));
		assertEquals("", boss.get("missing" + key));
		// 第二组 (127.0.0.1:10005) 也要查到
		MemClientFactory.getInstance("boss-test2", "127.0.0.1:10005", 1).getCache("boss-test2").set(key + "2", 60, "b2").get();
		assertEquals("b2", boss.get(key + "2"));
	}
}
