package com.selnolia.api.xml;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Makes and reads DOM documents.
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
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new SelnoliaParserException(e);
        }
    }

    public Document parseFile(String fileName) throws SelnoliaParserException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
        } catch (Exception e) {
            throw new SelnoliaParserException(e);
        }
    }
}
