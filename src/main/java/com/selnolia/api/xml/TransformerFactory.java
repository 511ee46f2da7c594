package com.selnolia.api.xml;

import java.net.URL;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

/**
 * Compiles XSL stylesheets (JAXP), e.g. the one WSDLFilter rewrites the end points of a WSDL with.
 */
public class TransformerFactory {
    public Templates newTemplates(URL styleSheet) throws TransformerConfigurationException {
        // The URL's external form is the system id, so relative xsl:include and xsl:import resolve
        // against the stylesheet. The Templates can be reused across threads.
        return javax.xml.transform.TransformerFactory.newInstance().newTemplates(new StreamSource(styleSheet.toExternalForm()));
    }
}
