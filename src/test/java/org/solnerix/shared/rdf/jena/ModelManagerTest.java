/*
 * Tests the shared ModelManager: loading a model by URI with and without its cache, loading
 * ontologies whose imports form a cycle, and writing a model to a file that reads back as RDF/XML.
 * Because the manager is one shared instance, a test that turns its caching off puts it back
 * before ending.
 */
package org.solnerix.shared.rdf.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.util.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.solnerix.shared.IWSException;

public class ModelManagerTest {

	/**
	 * A per-test rule, so each test gets its own empty folder.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private String write(String name, String turtle) throws Exception {
		File f = m_folder.newFile(name);
		Files.write(f.toPath(), turtle.getBytes(StandardCharsets.UTF_8));
		// Returns the file's URI, the form loadModel is given.
		return f.toURI().toString();
	}

	@Test
	public void loadsModelsWithAndWithoutCache() throws Exception {
		String file = write("a.ttl", "<http://a.org/s> <http://a.org/p> \"o\" .");
		ModelManager mm = ModelManager.get();
		Model m = mm.loadModel(file);
		assertEquals(1, m.size());
		// With caching on, the same URI gives back the same model instance.
		assertSame(m, mm.loadModel(file));
		mm.setCaching(false);
		try {
			assertNotSame(m, mm.loadModel(file));
		} finally {
			// Restored in finally, as every other test uses this same instance.
			mm.setCaching(true);
		}
		assertThrows(IWSException.class, () -> mm.loadModel(file + ".missing"));
		// Both a missing file and an empty name raise IWSException.
		assertThrows(IWSException.class, () -> mm.loadModel(""));
	}

	/**
	 * The imports of a and b form a loop; the timeout turns a load that never ends into a failure.
	 */
	@Test(timeout = 60000)
	public void loadsOntologiesFollowingCyclicImports() throws Exception {
		// The ontology URIs are the files' own URIs, so each import names the file that holds it.
		String a = m_folder.getRoot().toURI() + "a.ttl";
		String b = m_folder.getRoot().toURI() + "b.ttl";
		String owl = "@prefix owl: <http://www.w3.org/2002/07/owl#> .\n";
		write("a.ttl", owl + "<" + a + "> owl:imports <" + b + "> . <http://a.org/A> a owl:Class .");
		write("b.ttl", owl + "<" + b + "> owl:imports <" + a + "> . <http://a.org/B> a owl:Class .");

		OntModel m = ModelManager.get().loadOntModel(a, OntModelSpec.OWL_MEM);
		assertTrue(m.containsResource(ResourceFactory.createResource("http://a.org/A")));
		assertTrue(m.containsResource(ResourceFactory.createResource("http://a.org/B")));

		OntModel byDefault = ModelManager.get().loadOntModel(b);
		// Without a spec the ontology gets the reasoner of OWL_MEM_RDFS_INF, and loading b still
		// pulls in a's class through the import.
		assertSame(OntModelSpec.OWL_MEM_RDFS_INF.getReasonerFactory(), byDefault.getSpecification().getReasonerFactory());
		assertTrue(byDefault.containsResource(ResourceFactory.createResource("http://a.org/A")));
		// A missing ontology gives null, where loadModel throws.
		assertNull(ModelManager.get().loadOntModel(a + ".missing"));

		// An import spelled other than its canonical namespace still ends the load.
		FileManager.get().getLocationMapper().addAltEntry("http://c.org/x-y", b);
		// Here c imports the escaped spelling while only the plain one is mapped to b; the load
		// must still reach b's class.
		write("c.ttl", owl + "<http://c.org/c> owl:imports <http://c.org/x%2dy> .");
		OntModel viaEscape = ModelManager.get().loadOntModel(m_folder.getRoot().toURI() + "c.ttl", OntModelSpec.OWL_MEM);
		assertTrue(viaEscape.containsResource(ResourceFactory.createResource("http://a.org/B")));
	}

	@Test
	public void writesModelsToFiles() throws Exception {
		Model m = ModelManager.get().loadModel(write("w.ttl", "<http://a.org/s> <http://a.org/p> <http://a.org/o> ; <http://a.org/q> \"v\" ."));
		String out = new File(m_folder.getRoot(), "out.rdf").getPath();
		// Returns true once written; reading the file back as RDF/XML must give a graph isomorphic
		// to the original.
		assertTrue(ModelManager.writeModelToFile(m, out));
		Model read = ModelFactory.createDefaultModel();
		try (InputStream in = new FileInputStream(out)) {
			read.read(in, null, "RDF/XML");
		}
		assertTrue(read.isIsomorphicWith(m));
		// An empty file name gives false rather than an exception.
		assertFalse(ModelManager.writeModelToFile(m, ""));
	}
}
