package org.solnerix.shared.rdf;

/**
 * The common base of the RDF node value classes, IWRDFResource and IWRDFLiteral.
 */
public abstract class IWRDFNode
{
}
