/*
 * Checks the factory's instance rules and pool behavior. No shared instance exists until the first
 * getInstance(address, size); after that, every call returns that one instance whatever its
 * arguments. Named instances are likewise fixed by the first call for each name. getCache hands
 * out the pool's clients in turn, and a named get or delete through the shared instance reaches
 * the named pool.
 */
package com.synolor.mig.tools.memcached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import net.spy.memcached.MemcachedClient;

import org.junit.Test;

public class MemClientFactoryTest {

	@Test
	public void sharedAndNamedPools() throws Exception {
		// Only holds if nothing in the same JVM created the shared instance earlier.
		assertNull(MemClientFactory.getInstance());
		MemClientFactory shared = MemClientFactory.getInstance("127.0.0.1:11211", 3);
		assertSame(shared, MemClientFactory.getInstance());
		assertSame(shared, MemClientFactory.getInstance("127.0.0.1:10005", 1));

		MemcachedClient first = shared.getCache();
		assertNotSame(first, shared.getCache());
		shared.getCache();
		// With three clients, the calls return first, second, third, then first again.
		assertSame(first, shared.getCache());

		String key = "mcf" + System.nanoTime();
		shared.set(key, 60, "s1");
		Thread.sleep(100); // the write may go out on another client of the pool
		assertEquals("s1", shared.get(key));
		shared.delete(key);
		Thread.sleep(100);
		assertNull(shared.get(key));

		MemClientFactory named = MemClientFactory.getInstance("proxy", "127.0.0.1:10005", 1);
		// The second call's address and size are ignored; the first call for "proxy" fixed them.
		assertSame(named, MemClientFactory.getInstance("proxy", "127.0.0.1:11211", 2));
		named.set("proxy", key, 60, "n1");
		for (int i = 0; i < 3; i++) {
			assertEquals("n1", shared.get("proxy", key)); // named form through the larger shared pool
		}
		// The plain form reads the shared 11211 pool, which never received the key.
		assertNull(shared.get(key));
		shared.delete("proxy", key);
		assertNull(named.get("proxy", key));
	}
}
