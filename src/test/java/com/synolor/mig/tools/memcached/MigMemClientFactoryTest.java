/*
 * Builds the factory as a Spring bean with a "cache" pool and a "proxy" pool of one client each
 * and a "ns." namespace. It then checks that the unnamed set and delete act on every pool while
 * the named forms act on one.
 */
package com.synolor.mig.tools.memcached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

public class MigMemClientFactoryTest {

	@Test
	public void setGetDeleteOnConfiguredPools() {
		Map<String, String> addrs = new LinkedHashMap<String, String>();
		addrs.put("cache", "127.0.0.1:11211");
		addrs.put("proxy", "127.0.0.1:10005");
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.registerBean(MigMemClientFactory.class, bd -> bd.getPropertyValues().add("serverAddrs", addrs)
				.add("poolSize", 1).add("namespace", "ns."));
		ctx.refresh();
		MigMemClientFactory f = ctx.getBean(MigMemClientFactory.class);
		String key = "mig" + System.nanoTime();

		f.set(key, 60, "all");
		assertEquals("all", f.get("cache", key));
		// Reading through the raw client needs the "ns." prefix, which shows the factory prefixes
		// the keys it stores.
		assertEquals("all", f.getCache("proxy").get("ns." + key));
		f.delete("cache", key);
		assertNull(f.get("cache", key));
		// The value is still found in the proxy pool after the cache copy was deleted.
		assertEquals("all", f.get(key));

		f.set("cache", key, 60, "one");
		assertEquals("one", f.get("cache", key));
		// Writing "one" to the cache pool leaves the proxy copy at "all".
		assertEquals("all", f.get("proxy", key));
		f.delete(key);
		assertNull(f.get(key));
		ctx.close();
	}
}
