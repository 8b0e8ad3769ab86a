/*
 * Represents an RDF resource that is either anonymous, identified by a supplied or generated
 * label, or named by a validated URI. The URI constructors first parse the whole string, which
 * sets TYPE_URI, and then try to split it into a namespace and a local name. Only a successful
 * split raises the type to TYPE_URI_QNAME. The split point comes from the first '#' or, failing
 * that, from the longest matching namespace in a static registry.
 */
package org.solnerix.shared.rdf;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.solnerix.shared.IWSException;
import org.solnerix.shared.ToolCommon;
import org.solnerix.shared.ToolURI;

public class IWRDFResource extends IWRDFNode
{
	private int m_type = TYPE_ANONYMOUS;
	protected String m_szUID = null;
	private String  m_szNamespace = null;
	private String  m_szLocalname = null;
	private URI     m_URI = null;
	/**
	 * Shared by all instances and incremented on each generated anonymous label.
	 */
	private static long gUID = 1;

	public static final int TYPE_ANONYMOUS = 0;
	public static final int TYPE_URI = 1;
	public static final int TYPE_URI_QNAME = 2;
	
	public IWRDFResource()
	{
		init_ANONYMOUS(null);
	}
	
	/**
	 * The empty set passed here means only registered namespaces are tried when the value has no
	 * '#'.
	 */
	public IWRDFResource( String value ) throws IWSException
	{
			init_URI(value);
			init_URI_QNAME(value,new HashSet());
	}
	
	public IWRDFResource( String value, boolean bAnonymous ) throws IWSException
	{
		if (bAnonymous)
		{
			init_ANONYMOUS(value);
		}
		else
		{
			init_URI(value);
			init_URI_QNAME(value,new HashSet());
		}
	}

	/**
	 * The joined string must parse as a URI first; the parts are then stored exactly as given,
	 * with no '#' or prefix search.
	 */
	public IWRDFResource( String namespace, String localname ) throws IWSException
	{
		String uri = namespace + localname;
		init_URI(uri);
		init_URI_QNAME(namespace,localname);
	}
	
	public boolean isAnonymous()
	{
		return (TYPE_ANONYMOUS == m_type);
	}
	
	public boolean isURI()
	{
		return (TYPE_URI == m_type) || (TYPE_URI_QNAME == m_type);
	}
	
	public boolean isURIWithQName()
	{
		return (TYPE_URI_QNAME == m_type);
	}

	/**
	 * Only init_URI sets m_URI, so anonymous resources yield an empty string rather than null.
	 */
	public String getURIString()
	{
		if (null != m_URI)
			return m_URI.toString();
		else
			return "";
	}

	public URI getURI()
	{
		return m_URI;
	}
	
	public boolean hasNamespace()
	{
		return (false == ToolCommon.safe_is_empty(m_szNamespace));
	}

	public String getNamespace()
	{
		if (TYPE_URI_QNAME == m_type)
			return m_szNamespace;
		return null;
	}

	public boolean hasLocalname()
	{
		return (false == ToolCommon.safe_is_empty(m_szLocalname));
	}
	

	public String getLocalname()
	{
		if (TYPE_URI_QNAME == m_type)
			return m_szLocalname;
		return null;
	}

	public String toString()
	{
		switch (m_type)
		{
			case TYPE_ANONYMOUS:	return m_szUID;
			case TYPE_URI:
			case TYPE_URI_QNAME:	return m_URI.toString();
			default:            return "";
		}
	}
	
	protected void print()
	{
		System.out.println(this.toString());
		if (hasNamespace())
			System.out.println("ns:"+getNamespace());
		if (hasLocalname())
			System.out.println("ln:"+getLocalname());
	}
	
	/**
	 * Current time in hex, a colon, then the counter in hex, so two calls in the same millisecond
	 * still differ.
	 */
	private static final String generateGUID()
	{
		return "_:" 
		+ Long.toHexString(System.currentTimeMillis())
		+ ":"
		+ Long.toHexString(gUID++);
	}
	
	/**
	 * A label that ToolCommon.safe_is_empty reports as empty is replaced by a generated one.
	 */
	private void init_ANONYMOUS( String label )
	{	
		m_type = TYPE_ANONYMOUS;
		if (ToolCommon.safe_is_empty(label))
		{
			m_szUID = generateGUID();
		}
		else
		{
			m_szUID = label;
		}
	}
	
	private void init_URI( String value ) throws IWSException
	{	
		m_URI = ToolURI.parse_validate_URI(value);
		m_type = TYPE_URI; 
	}
	
	/**
	 * Both validators run before any field is written, so if either throws, the resource keeps the
	 * TYPE_URI set earlier and stores no parts.
	 */
	private void init_URI_QNAME( String namespace, String localname )
	throws IWSException
	{	
		ToolURI.validate_namespace(namespace);
		ToolURI.validate_localname(localname);
		
		m_type = TYPE_URI_QNAME;
		m_szNamespace = namespace;
		m_szLocalname = localname;
	}
	
	private boolean init_URI_QNAME( String value, Collection<String> loaded_namespaces )
	throws IWSException
	{	
		int pivot_index = -1;
		
		pivot_index = computePivotIndex(value);
		if (pivot_index>=0)
		{
			return split(value,pivot_index+1);
		}
		
		pivot_index = computePivotIndex(value,loaded_namespaces);
		if (pivot_index>=0)
		{
			return split(value,pivot_index);
		}
		
		return false;
	}
	
	private static int computePivotIndex( String value )
	{
		return value.indexOf("#");// for RDF
	}	
	
	
	/**
	 * Known namespace are those listed here and those already loaded by the
	 * system. 
	 * 
	 */
	private static int computePivotIndex( String value, Collection<String> known_namespaces )
	{
		
		// Copying into a fresh set keeps caller namespaces out of the shared registry.
		HashSet<String> namespaces = new HashSet<String>();
		{
			// the registered namespaces
			namespaces.addAll(getKnownNamspaces());
			// the ones passed in by the caller - for instance, we may have a set of already loaded files
			if (!ToolCommon.safe_is_empty(known_namespaces))
				namespaces.addAll(known_namespaces);
		}
		// we see which one is the longest which start the URI
		String longest_namespace="";
		Iterator<String> i = namespaces.iterator(); 
		while(i.hasNext())
		{
			String other_namespace = i.next();
			// The longest matching prefix wins, so a more specific namespace beats a shorter one
			// that also matches.
			if (value.startsWith(other_namespace))
			{
				if (other_namespace.length() > longest_namespace.length())
					longest_namespace = other_namespace;
			}
		}
		int local_index = longest_namespace.length();
		if (local_index == 0)
			return -1;
		return local_index;
		
	}
	
	/**
	 * Built once by getKnownNamspaces; every later call returns this same instance.
	 */
	static HashSet<String> g_KnownNamespaces = null;
	
	public static HashSet<String> getKnownNamspaces()
	{
		if (null != g_KnownNamespaces)
			return g_KnownNamespaces;
		
		g_KnownNamespaces = new HashSet<String>();
		g_KnownNamespaces.add("http://xmlns.com/wordnet/1.6/");
		g_KnownNamespaces.add("http://purl.org/rss/1.0/");
		g_KnownNamespaces.add("http://www.w3.org/1999/xhtml/");
		g_KnownNamespaces.add("http://www.w3.org/2002/07/owl/");
		g_KnownNamespaces.add("http://www.w3.org/1999/02/22-rdf-syntax-ns/");
		g_KnownNamespaces.add("http://www.w3.org/2001/XMLSchema/");
		g_KnownNamespaces.add("http://purl.org/dc/terms/");
		g_KnownNamespaces.add("http://purl.org/dc/elements/1.1/");
		g_KnownNamespaces.add("http://xmlns.com/foaf/0.1/");
		g_KnownNamespaces.add("http://www.opengis.net/gml/");
		g_KnownNamespaces.add("http://www.w3.org/2000/10/swap/pim/contact/");
		g_KnownNamespaces.add("http://www.w3.org/2003/01/geo/wgs84_pos/");
		return g_KnownNamespaces;
	}
	
	
	private boolean split( String value, int pivot_index )
	throws IWSException
	{	
		// An index at or past the end would leave an empty local name, as for a value ending in
		// '#' or equal to a registered namespace, so no split happens.
		if ((pivot_index >= value.length()) || (pivot_index<0))
			return false;
		init_URI_QNAME(value.substring(0,pivot_index),value.substring(pivot_index));
		return true;
	}

	/**
	 * m_URI is not included, so a resource with all three fields null hashes to 24389 (1, then 29,
	 * 841, 24389).
	 */
	public int hashCode() 
	{
		final int PRIME = 29;
		int result = 1;
		result = PRIME * result + ((m_szUID == null) ? 0 : m_szUID.hashCode());
		result = PRIME * result + ((m_szNamespace == null) ? 0 : m_szNamespace.hashCode());
		result = PRIME * result + ((m_szLocalname == null) ? 0 : m_szLocalname.hashCode());
		return result;
	}

}
