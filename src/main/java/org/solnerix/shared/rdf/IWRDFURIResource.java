/*
 * Narrows IWRDFResource to resources built from a URI string or from a namespace and local name,
 * with a factory that returns null instead of throwing.
 */
package org.solnerix.shared.rdf;

import org.solnerix.shared.IWSException;

public class IWRDFURIResource extends IWRDFResource
{
	
	public IWRDFURIResource( String value ) throws IWSException
	{
		super(value,false);
		if (isAnonymous())
		{
			throw new IWSException(11);
		}
	}

	public IWRDFURIResource( String namespace, String localname ) throws IWSException
	{
		super(namespace,localname);
	}
	
	/**
	 * Any IWSException from parsing or validation yields null.
	 */
	public static IWRDFURIResource createInstance( String value )
	{
		try
		{
			return new IWRDFURIResource(value);
		}
		catch (IWSException iws)
		{
			return null;
		}
	}
}
