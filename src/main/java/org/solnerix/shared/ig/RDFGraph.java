package org.solnerix.shared.ig;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.Objects;

import org.apache.log4j.Logger;
import org.solnerix.shared.IWSException;
import org.solnerix.shared.ToolURI;
import org.solnerix.shared.rdf.jena.ModelManager;

/**
 * An RDF graph named by the URI of the document that holds it. Two graphs of the same name are
 * equal.
 */
public class RDFGraph
{
	String m_name = null;

	/**
	 * Names the graph; returns false, leaving it unnamed, when the name is not a valid URI.
	 */
	public boolean initNamedGraph( String name )
	{
		if (!ToolURI.isValidURI(name))
			return false;
		m_name = name;
		return true;
	}

	/**
	 * Loads the named document through ModelManager; returns null when it cannot be loaded.
	 */
	public Model loadModel()
	{
		try
		{
			return ModelManager.get().loadModel(m_name);
		}
		catch (IWSException iws)
		{
			Logger.getLogger(getClass()).info(iws.getMessage());
			return null;
		}
	}

	public boolean equals( Object o )
	{
		if (!(o instanceof RDFGraph))
			return false;
		return Objects.equals(m_name, ((RDFGraph)o).m_name);
	}

	public int hashCode()
	{
		return Objects.hashCode(m_name);
	}

	public String toString()
	{
		return m_name;
	}
}
