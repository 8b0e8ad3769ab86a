/*
 * Tests ToolURI's checks, comparisons, encodings and splitting of URIs, mostly by asserting which
 * IWSException code each bad input raises. The helper assertCode matches the code at the front of
 * the message that IWSException builds, so each case names the failure it expects: 1 empty value,
 * 2 crawler trap, 3 URI syntax, 4 namespace ending, 5 local name, 10 http authority without a dot.
 */
package org.solnerix.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.URI;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class ToolURITest {

	private static void assertCode(int code, ThrowingRunnable call){
		IWSException e = assertThrows(IWSException.class, call);
		// The colon after the code keeps code 1 from matching a message that starts "IWSException
		// 10:" or "IWSException 11:"; the message is passed along so a failed assertion shows what
		// was actually thrown.
		assertTrue(e.getMessage(), e.getMessage().startsWith("IWSException "+code+":"));
	}

	@Test
	public void validatesURIs() throws Exception {
		assertEquals("a.org", ToolURI.parse_validate_URI("http://a.org/x").getHost());
		assertTrue(ToolURI.isValidURI("urn:isbn:123"));
		// A host with no dot makes the URI invalid here; parse_validate_URI reports the same host
		// as code 10 below.
		assertFalse(ToolURI.isValidURI("http://localhost/x"));
		assertTrue(ToolURI.is_HTTP_URI("HTTPS://a.org/"));
		assertFalse(ToolURI.is_HTTP_URI("ftp://a.org/"));
		// A space in the path makes the HTTP check answer false instead of raising an error.
		assertFalse(ToolURI.is_HTTP_URI("http://a.org/a b"));
		assertFalse(ToolURI.is_HTTP_URI(URI.create("http://localhost/")));
		ToolURI.validate_namespace("http://a.org/ns#");
		ToolURI.validate_localname("name");

		assertCode(1, () -> ToolURI.parse_validate_URI(""));
		assertCode(3, () -> ToolURI.parse_validate_URI("http://a.org/a b"));
		assertCode(10, () -> ToolURI.parse_validate_URI("http://localhost/x"));
		// A dot-dot segment is reported as a crawler trap rather than being resolved.
		assertCode(2, () -> ToolURI.parse_validate_URI("http://a.org/x/../y"));
		assertCode(2, () -> ToolURI.check_crawler_trap("http://a.org/a/a/a"));
		// Nineteen numbered path segments trip the check while eighteen, on the next line, pass,
		// so the depth limit sits between the two.
		assertCode(2, () -> ToolURI.check_crawler_trap("http://a.org/1/2/3/4/5/6/7/8/9/10/11/12/13/14/15/16/17/18/19"));
		ToolURI.check_crawler_trap("http://a.org/1/2/3/4/5/6/7/8/9/10/11/12/13/14/15/16/17/18");
		assertCode(4, () -> ToolURI.validate_namespace("http://a.org/ns"));
		assertCode(5, () -> ToolURI.validate_localname("/"));
		assertCode(5, () -> ToolURI.validate_localname("index.php?id=1"));
	}

	@Test
	public void crawlerTrapCatchesRepeatedRunsOfAnyPeriod(){
		// Three segments repeated three times are caught; the detail must name the repeated
		// pattern with the number the library writes after it.
		IWSException e = assertThrows(IWSException.class, () -> ToolURI.check_crawler_trap("http://a.org/x/y/z/x/y/z/x/y/z"));
		assertTrue(e.getMessage(), e.getMessage().contains("repeated pattern - 5"));
		assertCode(2, () -> ToolURI.check_crawler_trap("http://a.org/a/b/c/d/a/b/c/d"));
		assertCode(2, () -> ToolURI.check_crawler_trap("http://a.org/x/y/x/y"));
	}

	@Test
	public void comparesURIs() throws Exception {
		assertTrue(ToolURI.valid_equal_URI("http://a.org/x", "http://A.ORG/x"));
		assertFalse(ToolURI.valid_equal_URI("file:/tmp/a", "file:/tmp/b"));
		// An invalid second URI raises code 3 instead of comparing unequal, while equalURI below
		// just answers false for an empty one.
		assertCode(3, () -> ToolURI.valid_equal_URI("http://a.org/x", "http://a.org/a b"));
		assertTrue(ToolURI.equalURI("urn:a:b", "urn:a:b"));
		assertFalse(ToolURI.equalURI("", "http://a.org/x"));
	}

	@Test
	public void encodesAndDecodes() throws Exception {
		String encoded = ToolURI.encodeURIString("http://a.org/x?y=1");
		assertEquals("http%3A%2F%2Fa.org%2Fx%3Fy%3D1", encoded);
		assertEquals("http://a.org/x?y=1", ToolURI.decodeURIString(encoded));
		assertCode(3, () -> ToolURI.decodeURIString("http%3A%2F%2Fa.org%2Fx+y"));
		// A trailing percent sign with no hex digits after it is a syntax error too.
		assertCode(3, () -> ToolURI.decodeURIString("http%3A%2F%2Fa.org%2F100%"));

		assertEquals("a%20b", ToolURI.do_HTML_URL_encoding("a b"));
		// An existing escape is kept as it is, but a bare percent sign is escaped to %25; decoding
		// also accepts lowercase hex.
		assertEquals("a%20b", ToolURI.do_HTML_URL_encoding("a%20b"));
		assertEquals("100%25", ToolURI.do_HTML_URL_encoding("100%"));
		assertEquals("a b/c", ToolURI.do_HTML_URL_decoding("a%20b%2fc"));
	}

	@Test
	public void splitsAndLocates() throws Exception {
		// The namespace runs through the '#' and comes back with its space escaped; urn:a:b comes
		// back whole, and a bare fragment gives null.
		assertEquals("http://a.org/a%20b#", ToolURI.extractCanonicalNamespace("http://a.org/a b#x"));
		assertEquals("urn:a:b", ToolURI.extractCanonicalNamespace("urn:a:b"));
		assertNull(ToolURI.extractCanonicalNamespace("#x"));
		assertEquals("x", ToolURI.extractLocalname("http://a.org/ns#x"));
		// With no '#', this URI yields no local name.
		assertNull(ToolURI.extractLocalname("http://a.org/ns/x"));
		// Only scheme, host and port survive, followed by a slash.
		assertEquals("http://a.org:8080/", ToolURI.getHostURL("http://a.org:8080/x/y?z=1"));
		assertNull(ToolURI.getHostURL("no url"));
		// The host is resolved by name, and for localhost the result must be a loopback address.
		assertTrue(InetAddress.getByName(ToolURI.url2ip("http://localhost/x")).isLoopbackAddress());
		assertNull(ToolURI.url2ip("no url"));
	}
}
