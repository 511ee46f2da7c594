/*
 * Entity resolver that returns null for every entity, so the SAX parser resolves each system
 * identifier itself.
 */
package com.selnolia.apps.configurator.modelloader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ModelResolver implements EntityResolver {

    public ModelResolver(XMLReader myReader){
    }

    public InputSource resolveEntity(String publicId, String systemId )
		{
        return null;

    } // resolveEntity

        XMLReader myReader = null ;
}
