package org.solnerix.shared.ig;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.FileManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.solnerix.shared.IWSException;

/**
 *  Maintains a set of RDF graphs and the data objects loaded from them.
 *  
 *  Once a data object is requested, this class uses jena methods to load the
 *  RDF graph named by the resource's namespace. Based on the policy set up for
 *  this class, the system may add the associated graph in the collection of all
 *  loaded models. 
 */
public class RDFGraphSet
{
	/**
	 * Expansion policy for loadMergedDataObject. EXPAND_NEVER never adds the resource's namespace
	 * graph. EXPAND_WHEN_MISSING adds it only after a lookup in the current graphs finds nothing.
	 * EXPAND_ALWAYS adds it before the lookup.
	 */
	static public int EXPAND_NEVER = 0;
	static public int EXPAND_WHEN_MISSING = 1;
	static public int EXPAND_ALWAYS = 2;

	int m_option_expand = EXPAND_NEVER;
	Model m_cached_model = null;
	public boolean isUsingCache() { return (null != m_cached_model); }
	public void setCache(boolean status)
	{
		if (status)
		{
			// Takes the merged model as it stands now. Graphs added later through addGraph are
			// merged into it, but graphs put straight into the shared set are not.
			m_cached_model = loadMergedModel();
		}
		else
		{
			m_cached_model = null;
		}
	}
	
	Set<RDFGraph> m_graphs = null;
	
	private RDFGraphSet()
	{
		
	}
	
	/**
	 * Populates a new instance of this class with the graphs from the given
	 * set.
	 * 
	 * The default behavior for this factory method is to expand the set of 
	 * loaded graphs based on the namespaces specified by each resource that
	 * needs to be loaded.
	 * 
	 *  @param  graphset a set of graphs. 
	 * @see RDFDataObjectManager
	 */
	public static RDFGraphSet create( Set<RDFGraph> graphset )
	{
		return create(graphset,EXPAND_ALWAYS);
	}
	
	
	/**
	 * Factory constructor.
	 * 
	 * @param	graphset	the collection of RDF graphs.
	 * @param	expand_flag determines the behavior on loading graphs and 
	 *                      extracting data from these graphs. These flags
	 *                      influence the cache.
	 */
	public static RDFGraphSet create( 
											Set<RDFGraph> graphset,
											int expand_flag )
	{
		if (null == graphset)
			return null;
		RDFGraphSet instance = new RDFGraphSet();
		// The caller's set is kept by reference, not copied, so graphs the caller adds afterwards
		// become part of this instance.
		instance.m_graphs = graphset;
		instance.m_option_expand = expand_flag;
		return instance;
	}
	
	/**
	 * This method add the graph to the set of known graphs and loads the
	 * resulting Model. Returns null if the graph was already known.
	 */
	private Model addGraph( RDFGraph graph )
	{
		if (null == graph)
		{
			return null;
		}

		// Set.add returns false for a graph the set already holds, so a known graph is never
		// reloaded or merged twice.
		boolean isNew = m_graphs.add(graph);
		if (isNew)
		{
			Model model = graph.loadModel();
			if ((null != model) && isUsingCache())
				m_cached_model.add(model);
			return model;
		}
		return null;
	}
	
	public Model loadMergedModel()
	{
		if (isUsingCache())
			return m_cached_model;
		// With one graph, that graph's own model is returned, and it may be null. With zero
		// graphs, an empty default model is returned.
		if (m_graphs.size() == 1)
		{
			return m_graphs.iterator().next().loadModel();
		}
		
		Model mergedmodel = ModelFactory.createDefaultModel();
		Iterator<RDFGraph> i = m_graphs.iterator();
		while (i.hasNext())
		{
			RDFGraph rdf_graph = i.next();
			Model m = rdf_graph.loadModel();
			if (null != m)
				mergedmodel.add(m);
		}
		return mergedmodel;
	}
	
	public RDFDataObject loadMergedDataObject( Resource resource )
	throws IWSException
	{
		RDFGraph resource_graph = null;
		// Blank nodes have no namespace, so no graph is ever added for them.
		if (resource.isURIResource())
		{
			String namespace = resource.getNameSpace();
			resource_graph = new RDFGraph();
			if (!resource_graph.initNamedGraph(namespace))
			{
				resource_graph = null;
			}
			if ((null != resource_graph) && (m_option_expand == EXPAND_ALWAYS))
			{
				addGraph(resource_graph);
			}
		}
		
		RDFDataObject dobj = null;
		Model m = null;
		if (isUsingCache())
		{
			m = m_cached_model;
		}
		else
		{
			m = loadMergedModel();
		}
		dobj = RDFDataObjectManager.get().loadDataObject(m,resource);
		// The retry searches only the newly added graph's model, not a merge with the existing
		// graphs.
		if ((null == dobj) && (null != resource_graph) && 
			(m_option_expand == EXPAND_WHEN_MISSING))
		{
			m = addGraph(resource_graph);
			dobj = RDFDataObjectManager.get().loadDataObject(m,resource);
		}
		return dobj;
	}
	
	public String toString()
	{
		return m_graphs.toString();
	}
	
	/**
	 * Test cases.
	 * */
	static public void main(String args[])
	{
		// Turns on Jena's FileManager caching so repeated loads of the same URI reuse the parsed
		// model.
		FileManager.get().setModelCaching(true);
		{
			Set<RDFGraph> gs = new HashSet<RDFGraph>();
			RDFGraphSet ig = RDFGraphSet.create(gs);
			Model m = ModelFactory.createDefaultModel();
			try
			{
				Resource r = m.createResource("http://inferenceweb.stanford.edu/2006/06/pml-provenance.owl#Source");
				RDFDataObject dobj = ig.loadMergedDataObject(r);
				System.out.println(ig);
				System.out.println(dobj);
				r = m.createResource("http://inferenceweb.stanford.edu/2006/06/pml-provenance.owl#Information");
				dobj = ig.loadMergedDataObject(r);
				System.out.println(ig);
				System.out.println(dobj);
				System.out.println(dobj.equals(ig.loadMergedDataObject(r)));
				RDFGraph g = new RDFGraph();
				g.initNamedGraph("http://iw.stanford.edu/2006/06/pml-ext.owl");
				// This reaches ig because the set is shared by reference.
				gs.add(g);
				System.out.println(ig);
				
				r = ModelFactory.createDefaultModel().createResource("http://inferenceweb.stanford.edu/2006/06/pml-provenance.owl#hasVersion");
				dobj = ig.loadMergedDataObject(r);
			}
			catch (IWSException iws)
			{
				iws.printStackTrace();
			}
		}
	}

}
