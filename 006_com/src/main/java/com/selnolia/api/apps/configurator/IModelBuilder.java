package com.selnolia.api.apps.configurator;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * used to build a model bean from
 * a given XML document
 */
public interface IModelBuilder {

	/**
	 * Builds a model bean from the XML document for the given timestamp.
	 */
	public IModelBean parseResponse(YFCDocument doc, YTimestamp configurationDate) throws ConfiguratorException;
	
}
