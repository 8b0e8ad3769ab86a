package org.solnerix.shared.rdf.jena;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.vocabulary.OWL;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.solnerix.shared.DataCachedObjectMap;
import org.solnerix.shared.IWSException;
import org.solnerix.shared.ToolCommon;
import org.solnerix.shared.ToolIO;
import org.solnerix.shared.ToolURI;

/**
 * This is a facade to Jena's ModelFactory and FileManager interfaces. Using the
 * facade we cache Jena models (as well as ontology models) so we are able to
 * reuse them often.
 * 
 */
public class ModelManager
{
	/**
	 * get() returns this shared instance. Instances built with the public constructor get separate
	 * caches.
	 */
	static private ModelManager gModelManager = new ModelManager();
	DataCachedObjectMap<String, Model> m_cache_model;
	DataCachedObjectMap<String, OntModel> m_cache_ontmodel;

	public ModelManager()
	{
		m_cache_model = new DataCachedObjectMap<String, Model>();
		m_cache_ontmodel = new DataCachedObjectMap<String, OntModel>();
	}

	public static ModelManager get()
	{
		return gModelManager;
	}

	/**
	 * Use these to turn on and off the ModelManager. When turned on, it will
	 * use cached Jena Models and OntModels.
	 */
	public void setCaching(boolean flag)
	{
		// Switching on while already on keeps the existing caches. Switching off discards every
		// cached model.
		if (flag)
		{
			if (null == m_cache_model)
			{
				m_cache_model = new DataCachedObjectMap<String, Model>();
				m_cache_ontmodel = new DataCachedObjectMap<String, OntModel>();
			}
		}
		else
		{
			m_cache_model = null;
			m_cache_ontmodel = null;
		}
	}


	/**
	 * Loads an RDF Triples Model, if possible. When caching is on, the model
	 * is cached from this point on.
	 * 
	 * @return the Model that corresponds to the filename or URI
	 * @throws IWSException
	 */
	public Model loadModel(String filenameOrURI) throws IWSException
	{
		ToolCommon.check_string_non_empty(filenameOrURI,
				"expecting a non-empty filename or URI");

		FileManager fm = FileManager.get();

		try
		{
			// The cache is keyed by the canonical namespace, not by the raw string, so spellings
			// that map to the same namespace share one entry.
			String urinamespace = ToolURI.extractCanonicalNamespace(filenameOrURI);
			Model m = null;
			if(null != m_cache_model)
			{
				m = m_cache_model.get(urinamespace);
			}
			if (null == m)
			{
				Logger.getLogger(getClass()).info(
						"loading jena Model from file or URI: "
								+ filenameOrURI);
				m = fm.loadModel(filenameOrURI);
			}
			
			if (null != m_cache_model)
			{
				m_cache_model.put(urinamespace, m);
			}
			// The null check runs after the cache put.
			if (null == m)
			{
				throw new IWSException(8,
						"loaded an empty RDF graph");
			}
			return m;
		}
		catch(JenaException jee)
		{
			// Jena parse and I/O failures surface as code 8, the same code as an empty load.
			throw new IWSException(8, jee.getMessage());
		}
	}

	/**
	 * Loads an Ontology Model, if possible. This method is a wrapper for
	 * 
	 * @see loadOntModel( String filenameOrURI, OntModelSpec )
	 *      <P>
	 *      the method employs the default spec <code>OntModelSpec.OWL_MEM_RDFS_INF</code>.
	 */
	public OntModel loadOntModel(String filenameOrURI)
	{
		// On failure this prints the trace and returns null instead of throwing.
		OntModel m = null;
		try
		{
			m = loadOntModel(filenameOrURI, OntModelSpec.OWL_MEM_RDFS_INF);
		}
		catch(IWSException iws)
		{
			iws.printStackTrace();
		}
		return m;
	}

	private List<String> toStringList(Iterator i)
	{
		List<String> l = new ArrayList<String>();
		while(i.hasNext())
			l.add(i.next().toString());

		return l;
	}

	/**
	 * Loads and ontology model from a source, if possible, following its
	 * imports. When caching is on, the model is cached from this point on.
	 * 
	 * @return the OntModel that corresponds to the filename or URI
	 * @throws IWSException
	 */
	public OntModel loadOntModel(String filenameOrURI, OntModelSpec spec)
			throws IWSException
	{
		String urinamespace = ToolURI.extractCanonicalNamespace(filenameOrURI);
		OntModel m = null;
		if (null != m_cache_ontmodel)
			m = m_cache_ontmodel.get(urinamespace);
		if (null == m)
		{
			// OK, we need to load the model

			Logger.getLogger(getClass()).info(
					"loading jena OntModel from file or URI: "
							+ filenameOrURI);

			// whatever is loaded in this routine
			Set namespaces_to_load = new HashSet();
			Set namespaces_loaded = new HashSet();
			Set namespaces_visited = new HashSet();

			namespaces_to_load.add(urinamespace);

			while(namespaces_to_load.size() > 0)
			{
				// iterate over a snapshot, imports found here are handled in the next round
				Iterator i = new ArrayList(namespaces_to_load).iterator();
				while(i.hasNext())
				{
					// so we avoid duplicates
					String uri = i.next().toString();
					namespaces_to_load.remove(uri);
					String namespace = ToolURI.extractCanonicalNamespace(uri);
					// Visited is recorded by canonical namespace before loading, so import cycles
					// end.
					if (namespaces_visited.contains(namespace))
						continue; // visited
					else
						// do it first...
						namespaces_visited.add(namespace);

					if ((null != namespace)
							&& (!namespaces_loaded.contains(namespace)))
					{
						// A failing import throws out of the whole load, and nothing is cached
						// under urinamespace.
						Model m_aux = loadModel(namespace);
						if (null != m_aux)
						{
							// Created only once a source actually loads. If nothing loads, m stays
							// null and the load fails below.
							if (null == m)
								m = ModelFactory.createOntologyModel(spec);
							namespaces_loaded.add(namespace);
							m.add(m_aux);
							// after adding a new model to the Ontoloty Model
							// make sure we visit all the imports, if any
							// i.e., we extract all the properties and
							// we add them to the list of namespaces to load
							// unless we have visited them (already)
							List<String> imported_namespaces = toStringList(m_aux
									.listObjectsOfProperty(OWL.imports));
							namespaces_to_load.addAll(imported_namespaces);
						}
					}

				}
				// Each round takes out the strings it handles, so the loop ends once a round finds no
				// new imports.
				namespaces_to_load.removeAll(namespaces_visited);
			}
		}
		if (null == m)
		{
			throw new IWSException(8,
					"loaded an empty RDF graph");
		}

		// Cached under the root namespace only. Imports are cached separately as plain Models by
		// loadModel.
		if (null != m_cache_ontmodel)
			m_cache_ontmodel.put(urinamespace, m);

		return m;
	}

	/**
	 * Writes a model in to a file. The file should be a NON-EMPTY string. No
	 * parsing is done here. 
	 */
	static public boolean writeModelToFile(Model m, String szFile)
	{
		boolean bWroteFile = false;
		try
		{
			getLogger().info("writing PML data to file: " + szFile);
			OutputStream os = ToolIO.getFileOutputStream(szFile);
			try
			{
				m.write(os, "RDF/XML-ABBREV");
			}
			finally
			{
				os.close();
			}
			bWroteFile = true;
		}
		catch(IOException ioe)
		{
			getLogger().info(ioe.getMessage());
		}
		catch(IWSException iws)
		{
			getLogger().info(iws.getMessage());
		}
		// False after I/O or IWSException errors, which are only logged at info level.
		return bWroteFile;
	}
	
	static public Logger getLogger()
	{
		return Logger.getLogger(ModelManager.class);
	}
}
