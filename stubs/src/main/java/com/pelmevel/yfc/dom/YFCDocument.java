/*
 * Stand-in for the XML document class of the order-management platform that hosts the
 * configurator (the host program is not available here): a thin wrapper over org.w3c.dom.
 */
package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.util.YFCException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class YFCDocument {
    private final Document m_doc;

    private YFCDocument(Document doc) {
        m_doc = doc;
    }

    public static YFCDocument createDocument() {
        try {
            return new YFCDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
        } catch (Exception e) {
            throw new YFCException(e);
        }
    }

    public static YFCDocument createDocument(String rootName) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement(rootName));
            return new YFCDocument(doc);
        } catch (Exception e) {
            throw new YFCException(e);
        }
    }

    public static YFCDocument getDocumentFor(String xml) {
        try {
            return new YFCDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))));
        } catch (Exception e) {
            throw new YFCException(e);
        }
    }

    /** The DOM document this one wraps. */
    public Document getDocument() {
        return m_doc;
    }

    public YFCElement getDocumentElement() {
        return new YFCElement(m_doc.getDocumentElement());
    }

    public YFCElement createElement(String name) {
        return new YFCElement(m_doc.createElement(name));
    }

    public String toString() {
        return getDocumentElement().toString();
    }
}
