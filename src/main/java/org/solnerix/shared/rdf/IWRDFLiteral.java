/*
 * Holds an RDF literal value as a string and prints it.
 */
package org.solnerix.shared.rdf;

public class IWRDFLiteral extends IWRDFNode
{
	
	protected String m_data;
	
	public IWRDFLiteral(String value)
	{
		m_data = value;
	}
	
	public String toString()
	{
		return m_data;
	}

}
