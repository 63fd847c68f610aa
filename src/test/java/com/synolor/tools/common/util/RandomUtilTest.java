/*
 * Repeats 50 rounds checking that getRandomStr(6) gives six lowercase letters, getRandomInt(3)
 * stays in 0 to 2, and getRandomFloat stays in [0, 1). It also checks that getRandomEnum on Kind
 * yields Used.
 */
package com.synolor.tools.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomUtilTest {

	enum Kind {
		Unused0, Used, Unused1
	}

	@Test
	public void randomValuesKeepTheirBounds() {
		for (int i = 0; i < 50; i++) {
			assertTrue(RandomUtil.getRandomStr(6).matches("[a-z]{6}"));
			int n = RandomUtil.getRandomInt(3);
			assertTrue(n >= 0 && n < 3);
			float f = RandomUtil.getRandomFloat();
			assertTrue(f >= 0 && f < 1);
			// Every round must yield the middle constant, Used, never either of the other two.
			assertEquals(Kind.Used, RandomUtil.getRandomEnum(Kind.class));
		}
	}
}
