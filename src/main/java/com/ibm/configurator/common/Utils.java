package com.ibm.configurator.common;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * XML and value helpers of the adapters.
 */
public class Utils {
    /** The document as XML text without declaration; null for null. */
    public static String getXMLDocString(Document doc) throws Exception {
        // Null maps to null instead of an exception, so callers can pass an unset document
        // straight through.
        if (doc == null) {
            return null;
        }
        // A Transformer with no stylesheet copies the tree unchanged; the only change is the
        // omitted XML declaration.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    public static Document getXMLDocument(String xml) throws Exception {
        // The whole string must be one well-formed document; malformed text throws SAXException,
        // and a null string throws NullPointerException.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static boolean isVoid(String value) {
        // Null, empty and whitespace-only text all count as void, since trim drops every character
        // up to U+0020.
        return value == null || value.trim().length() == 0;
    }

    /** The first child element of that name, or null. */
    public static Element getChildElement(Element parent, String name) {
        // Only direct children are searched, in document order; text, comment and deeper nodes are
        // passed over.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getTagName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The number the text holds; null for a blank text. */
    public static Double doublefromString(String value) {
        // Whitespace around the number is allowed, so " 2.5 " gives 2.5; other non-numeric text
        // throws NumberFormatException.
        return isVoid(value) ? null : Double.valueOf(value.trim());
    }
}
