package org.solnerix.shared.ig;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import java.util.Set;

/**
 * A resource with the statements that a model holds about it. Two are equal when they are the
 * same resource with the same statements, whatever models they came from.
 */
public class RDFDataObject
{
	Resource m_resource;
	Set<Statement> m_statements;

	public RDFDataObject( Resource resource, Set<Statement> statements )
	{
		m_resource = resource;
		m_statements = statements;
	}

	public boolean equals( Object o )
	{
		if (!(o instanceof RDFDataObject))
			return false;
		RDFDataObject other = (RDFDataObject)o;
		return m_resource.equals(other.m_resource) && m_statements.equals(other.m_statements);
	}

	public int hashCode()
	{
		return m_resource.hashCode() + 29 * m_statements.hashCode();
	}

	public String toString()
	{
		return m_resource + " " + m_statements;
	}
}
