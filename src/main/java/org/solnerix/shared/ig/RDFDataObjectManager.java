package org.solnerix.shared.ig;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import java.util.Set;

/**
 * Builds the data objects of resources from the models that describe them.
 */
public class RDFDataObjectManager
{
	/**
	 * get() returns this shared instance.
	 */
	static private RDFDataObjectManager gDataObjectManager = new RDFDataObjectManager();

	public static RDFDataObjectManager get()
	{
		return gDataObjectManager;
	}

	/**
	 * Returns the resource with the statements the model holds about it as subject, or null when
	 * there is no model or it holds no such statement.
	 */
	public RDFDataObject loadDataObject( Model model, Resource resource )
	{
		if (null == model)
			return null;
		Set<Statement> statements = model.listStatements(resource, null, (RDFNode)null).toSet();
		if (statements.isEmpty())
			return null;
		return new RDFDataObject(resource, statements);
	}
}
