/*
 * Feeds hand-built messages to MimeParser.parse and checks the map it returns: plain and HTML
 * bodies, attachment file names, recipient lists, sender, subject and date. The first message
 * nests a multipart/alternative text part inside multipart/mixed, next to an attachment. The other
 * two are single-part messages, one HTML and one with a non-text body and only a Bcc recipient.
 */
package com.synolor.mig.tools.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class MimeParserTest {

	@Test
	public void parsesNestedMultipart() {
		String mime = "From: Zhang San <zs@example.com>\r\nTo: a@example.com, Li Si <ls@example.com>\r\n"
				+ "Cc: c@example.com\r\nSubject: Hello\r\nDate: Fri, 11 Dec 2026 10:00:00 +0800\r\n"
				+ "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"outer\"\r\n\r\n"
				+ "--outer\r\nContent-Type: multipart/alternative; boundary=\"inner\"\r\n\r\n"
				+ "--inner\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nplain text\r\n"
				+ "--inner\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n<p>html</p>\r\n--inner--\r\n"
				+ "--outer\r\nContent-Type: application/octet-stream\r\n"
				+ "Content-Disposition: attachment; filename=\"a.bin\"\r\n\r\nAAAA\r\n--outer--\r\n";
		Map<String, Object> msg = MimeParser.parse(mime);
		assertEquals("plain text", msg.get("txtBody"));
		assertEquals("<p>html</p>", msg.get("htmlBody"));
		// The key is spelled "attachements" and holds file names, not contents.
		assertEquals(Arrays.asList("a.bin"), msg.get("attachements"));
		assertEquals(Arrays.asList("a@example.com", "Li Si <ls@example.com>"), msg.get("to"));
		// Unlike to and cc, the sender comes back as one string wrapped in square brackets, the
		// form MyStringUtils.getDisplayOrFrom accepts.
		assertEquals("[Zhang San <zs@example.com>]", msg.get("from"));
		assertEquals("Hello", msg.get("subject"));
		assertEquals(Arrays.asList("c@example.com"), msg.get("cc"));
		// An absent header leaves no entry for cc or bcc.
		assertFalse(msg.containsKey("bcc"));
		assertNotNull(msg.get("date"));
	}

	@Test
	public void parsesSinglePartMessages() {
		Map<String, Object> msg = MimeParser.parse("From: a@example.com\r\nTo: b@example.com\r\nSubject: Hi\r\n"
				+ "Content-Type: text/html; charset=UTF-8\r\n\r\n<b>hi</b>");
		assertEquals("<b>hi</b>", msg.get("htmlBody"));
		assertFalse(msg.containsKey("txtBody"));
		assertFalse(msg.containsKey("cc"));

		// 只有Bcc, 正文不是文本
		msg = MimeParser.parse("From: a@example.com\r\nBcc: b@example.com\r\nSubject: Hi\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nAAAA");
		// To, by contrast, is present as an empty list even when the header is missing.
		assertEquals(Arrays.asList(), msg.get("to"));
		assertEquals(Arrays.asList("b@example.com"), msg.get("bcc"));
		// A non-text body fills neither body key.
		assertFalse(msg.containsKey("htmlBody"));
	}
}
