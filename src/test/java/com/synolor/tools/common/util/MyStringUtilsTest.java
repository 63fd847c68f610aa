/*
 * Pins down splitChinese, which cuts a string to a byte limit without splitting a character and
 * rejects 4 as its first argument while 2 and 3 work. It also covers getDisplayOrFrom, which turns
 * a bracketed sender into a display name or address.
 */
package com.synolor.tools.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyStringUtilsTest {

	@Test
	public void splitChineseNeverCutsACharacter() throws Exception {
		// With limit 5 the result stops after 中; 文 is dropped whole rather than cut.
		assertEquals("ab中", MyStringUtils.splitChinese(3, "ab中文", 5));
		assertEquals("ab中文", MyStringUtils.splitChinese(3, "ab中文", 8));
		// A limit beyond the string's length returns it unchanged.
		assertEquals("ab中文", MyStringUtils.splitChinese(3, "ab中文", 20));
		assertEquals("abc", MyStringUtils.splitChinese(2, "abcdef", 3));
	}

	@Test(expected = Exception.class)
	public void splitChineseRejectsOtherLengths() throws Exception {
		MyStringUtils.splitChinese(4, "abc", 2);
	}

	@Test
	public void displayNameOrAddress() {
		assertEquals("Zhang San", MyStringUtils.getDisplayOrFrom("[Zhang San <zs@example.com>]"));
		// With no display name, the address is returned without its angle brackets.
		assertEquals("zs@example.com", MyStringUtils.getDisplayOrFrom("[<zs@example.com>]"));
		assertEquals("zs@example.com", MyStringUtils.getDisplayOrFrom("zs@example.com"));
		// Empty brackets give an empty string.
		assertEquals("", MyStringUtils.getDisplayOrFrom("[]"));
	}
}
