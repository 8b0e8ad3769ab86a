/*
 * Tests how RDFGraphSet finds a resource's data object across a set of named graphs, when it adds
 * the graph of the resource's namespace to the caller's set under each expansion policy, and how
 * its merged model is cached. Three Turtle files written at class setup serve the namespaces; file
 * b also describes a term of namespace a, which lets the tests tell a lookup answered by existing
 * graphs from one that needed a graph added.
 */
package org.solnerix.shared.ig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.util.FileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The graphs' namespaces are pointed at local files through Jena's location mapping.
 */
public class RDFGraphSetTest {

	static final String NS_A = "http://graphs.example.org/a#";
	static final String NS_B = "http://graphs.example.org/b#";
	static final String NS_C = "http://graphs.example.org/c#";

	/**
	 * A class rule, because the mappings made once in mapGraphs must keep pointing at existing
	 * files for every test in the class.
	 */
	@ClassRule
	public static TemporaryFolder m_folder = new TemporaryFolder();

	private static void map(String namespace, String name, String turtle) throws Exception {
		File f = m_folder.newFile(name);
		Files.write(f.toPath(), turtle.getBytes(StandardCharsets.UTF_8));
		// The mapping lives in Jena's global FileManager, so loading a graph named by the
		// namespace reads this local file, and it stays in place for all later tests.
		FileManager.get().getLocationMapper().addAltEntry(namespace, f.getPath());
	}

	@BeforeClass
	public static void mapGraphs() throws Exception {
		map(NS_A, "a.ttl", "<" + NS_A + "T> <" + NS_A + "p> \"T\" .");
		// b also describes a term of namespace a
		map(NS_B, "b.ttl", "<" + NS_B + "U> <" + NS_A + "p> \"U\" . <" + NS_A + "S> <" + NS_A + "p> \"S\" .");
		map(NS_C, "c.ttl", "<" + NS_C + "V> <" + NS_A + "p> \"V\" .");
	}

	private static Resource term(String uri){
		return ResourceFactory.createResource(uri);
	}

	/**
	 * The boolean from initNamedGraph is ignored; every name used here is a valid URI.
	 */
	private static RDFGraph graph(String name){
		RDFGraph g = new RDFGraph();
		g.initNamedGraph(name);
		return g;
	}

	@Test
	public void loadsDataObjectsExpandingAlways() throws Exception {
		Set<RDFGraph> graphs = new HashSet<RDFGraph>();
		// With the default policy an empty set still finds T, by adding the graph of its namespace
		// to the set passed in.
		RDFGraphSet set = RDFGraphSet.create(graphs);
		RDFDataObject dobj = set.loadMergedDataObject(term(NS_A + "T"));
		assertTrue(dobj.toString().contains("\"T\""));
		// Equal because RDFDataObject compares resource and statements, not the model they came
		// from; the size stays 1 since RDFGraph equality goes by name.
		assertEquals(dobj, set.loadMergedDataObject(term(NS_A + "T")));
		assertEquals(1, graphs.size());
		// An unknown term of a mapped namespace gives null, not an exception.
		assertNull(set.loadMergedDataObject(term(NS_A + "Unknown")));
	}

	@Test
	public void followsExpansionPolicies() throws Exception {
		Set<RDFGraph> graphs = new HashSet<RDFGraph>();
		graphs.add(graph(NS_B));
		// EXPAND_NEVER leaves the set untouched, so T, described only in graph a, is not found.
		assertNull(RDFGraphSet.create(graphs, RDFGraphSet.EXPAND_NEVER).loadMergedDataObject(term(NS_A + "T")));
		assertEquals(1, graphs.size());

		RDFGraphSet set = RDFGraphSet.create(graphs, RDFGraphSet.EXPAND_WHEN_MISSING);
		// S is described in graph b, so EXPAND_WHEN_MISSING finds it without adding a graph; T is
		// not, so graph a is added and the size goes from 1 to 2.
		assertNotNull(set.loadMergedDataObject(term(NS_A + "S")));
		assertEquals(1, graphs.size());
		assertNotNull(set.loadMergedDataObject(term(NS_A + "T")));
		assertEquals(2, graphs.size());
	}

	@Test
	public void mergesGraphsAndCachesTheMerge() throws Exception {
		Set<RDFGraph> graphs = new HashSet<RDFGraph>();
		graphs.add(graph(NS_A));
		graphs.add(graph(NS_B));
		RDFGraphSet set = RDFGraphSet.create(graphs);
		Model merged = set.loadMergedModel();
		assertTrue(merged.containsResource(term(NS_A + "T")) && merged.containsResource(term(NS_B + "U")));

		set.setCache(true);
		Model cached = set.loadMergedModel();
		// Looking up V adds graph c; with caching on, the merged model stays the same instance and
		// now holds c's data along with the earlier graphs.
		assertNotNull(set.loadMergedDataObject(term(NS_C + "V")));
		assertSame(cached, set.loadMergedModel());
		assertTrue(cached.containsResource(term(NS_C + "V")) && cached.containsResource(term(NS_A + "T")));

		set.setCache(false);
		// With caching off the next call builds a fresh model.
		assertNotSame(cached, set.loadMergedModel());
	}
}
