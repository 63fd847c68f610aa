/*
 * Checks that the classpath settings file supplies the two-entry boss cache address list and that
 * an unknown key comes back null.
 */
package com.synolor.mig.tools.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LocalConfigTest {

	@Test
	public void readsLocalSettings() {
		assertEquals("127.0.0.1:11211;127.0.0.1:10005", LocalConfig.getLocalConfig("MIG.BOSS_MEM_ADDR_AND_PORT"));
		assertNull(LocalConfig.getLocalConfig("MIG.NO_SUCH_KEY"));
	}
}
