/*
 * Makes empty DOM documents and parses them from a stream, a reader or a named file. Each parse
 * gets a fresh builder through newBuilder, whose factory stops the external DTD and external
 * general and parameter entities from being loaded; newDocument uses a plain builder because it
 * reads no input. Any failure, whether of configuration, I/O or parsing, comes out as
 * SelnoliaParserException.
 */
package com.selnolia.api.xml;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Makes and reads DOM documents. A DOCTYPE's external DTD is not fetched.
 */
public class XMLParser {
    public Document newDocument() throws SelnoliaParserException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new SelnoliaParserException(e);
        }
    }

    public Document parse(InputStream in) throws SelnoliaParserException {
        try {
            return newBuilder().parse(in);
        } catch (Exception e) {
            throw new SelnoliaParserException(e);
        }
    }

    public Document parse(Reader in) throws SelnoliaParserException {
        try {
            return newBuilder().parse(new InputSource(in));
        } catch (Exception e) {
            throw new SelnoliaParserException(e);
        }
    }

    public Document parseFile(String fileName) throws SelnoliaParserException {
        try {
            return newBuilder().parse(new File(fileName));
        } catch (Exception e) {
            throw new SelnoliaParserException(e);
        }
    }

    /**
     * A new factory and builder are made on each call, so no builder is shared between callers. If
     * the JAXP implementation does not know one of these feature names, setFeature throws
     * ParserConfigurationException, which the parse methods wrap.
     */
    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return factory.newDocumentBuilder();
    }
}
