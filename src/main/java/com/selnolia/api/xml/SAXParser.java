package com.selnolia.api.xml;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * Hands out SAX readers, a new one on each call. A DOCTYPE's external DTD is not fetched.
 */
public class SAXParser {
    public XMLReader getXMLReader() throws SelnoliaParserException {
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // A reader that does not recognize one of these features throws, and no reader is
            // returned.
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // External entities are not resolved, so parsing reads only the given input.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return reader;
        } catch (Exception e) {
            throw new SelnoliaParserException(e);
        }
    }
}
