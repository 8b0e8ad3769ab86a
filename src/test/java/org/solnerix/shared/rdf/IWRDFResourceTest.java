/*
 * Tests how IWRDFResource splits URIs into namespace and local name and builds blank nodes, and
 * how IWRDFURIResource and IWRDFLiteral treat their input.
 */
package org.solnerix.shared.rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.solnerix.shared.IWSException;

public class IWRDFResourceTest {

	@Test
	public void splitsURIResources() throws Exception {
		IWRDFResource hash = new IWRDFResource("http://a.org/ns#term");
		assertEquals("http://a.org/ns#", hash.getNamespace());
		assertEquals("term", hash.getLocalname());

		// With no '#', the split falls after the last '/'.
		IWRDFResource foaf = new IWRDFResource("http://xmlns.com/foaf/0.1/name");
		assertEquals("http://xmlns.com/foaf/0.1/", foaf.getNamespace());
		assertEquals("name", foaf.getLocalname());

		IWRDFResource plain = new IWRDFResource("http://a.org/thing");
		assertTrue(plain.isURI());
		// A URI like this one is still reported without a qualified name.
		assertFalse(plain.isURIWithQName());
		assertEquals("http://a.org/thing", plain.toString());

		// The two-argument form joins namespace and local name.
		IWRDFResource qname = new IWRDFResource("http://a.org/ns/", "x");
		assertEquals("http://a.org/ns/x", qname.getURIString());
		assertEquals("x", qname.getLocalname());

		assertThrows(IWSException.class, () -> new IWRDFResource("http://a.org/a b"));
		// A namespace not ending in '/', '#' or ':' is refused.
		assertThrows(IWSException.class, () -> new IWRDFResource("http://a.org/ns", "x"));
	}

	@Test
	public void makesAnonymousURIOnlyAndLiteralNodes() throws Exception {
		IWRDFResource generated = new IWRDFResource();
		assertTrue(generated.isAnonymous());
		assertTrue(generated.toString().startsWith("_:"));
		// Each generated label differs from the last.
		assertNotEquals(generated.toString(), new IWRDFResource().toString());
		// An empty label with the flag set still gets a generated "_:" label, while a given label
		// is kept as it is.
		assertTrue(new IWRDFResource("", true).toString().startsWith("_:"));
		assertEquals("b1", new IWRDFResource("b1", true).toString());
		assertNotNull(IWRDFURIResource.createInstance("http://a.org/ns#t"));
		// createInstance returns null for the same kind of invalid URI that makes the
		// IWRDFResource constructor throw above.
		assertNull(IWRDFURIResource.createInstance("http://a.org/a b"));
		// Literal text keeps its surrounding spaces.
		assertEquals(" a text ", new IWRDFLiteral(" a text ").toString());
	}
}
