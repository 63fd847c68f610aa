/*
 * The first test wires a client by hand with a dbproxy node and expects set to reach that node as
 * well. It expects delete to clear the 11211 node while get still finds the value on the dbproxy
 * node, and a missing key to read as an empty string. The second test compares a client made with
 * new against the bean from a scanned context when reading a key stored on the dbproxy node.
 */
package com.synolor.mig.tools.memcached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class MemCacheClientTest {

	@Test
	public void setGetDeleteOnEveryNode() {
		MemCacheClient client = new MemCacheClient();
		client.setDbproxyHosts("127.0.0.1:10005");
		String key = "mcc" + System.nanoTime();
		client.set(key, 60, "v1");
		assertEquals("v1", client.get(key));
		assertEquals("v1", MemClientFactory.getInstance("memName1", "127.0.0.1:10005", 1).get("memName1", key));

		client.delete(key);
		assertNull(MemClientFactory.getInstance("memName0", "127.0.0.1:11211", 1).get("memName0", key));
		assertEquals("v1", client.get(key)); // dbproxy node keeps it
		assertEquals("", client.get("missing" + key));
	}

	@Test
	public void springBeanReadsDbproxyFromConfig() throws Exception {
		String key = "proxy" + System.nanoTime();
		MemClientFactory.getInstance("proxy-test", "127.0.0.1:10005", 1).getCache("proxy-test").set(key, 60, "p1").get();
		// No dbproxy host is set on this instance, so the lookup yields an empty string even
		// though the key exists.
		assertEquals("", new MemCacheClient().getFromDbproxy(key));

		// Scanning the whole package also registers ConfigBeanPostProcessor, which fills the
		// bean's @Config fields.
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext("com.synolor.mig.tools");
		try {
			assertEquals("p1", ctx.getBean(MemCacheClient.class).getFromDbproxy(key));
		} finally {
			ctx.close();
		}
	}
}
