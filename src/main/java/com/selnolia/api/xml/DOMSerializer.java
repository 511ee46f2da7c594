package com.selnolia.api.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes DOM documents as text. serialize and DOMtoString write the document without an XML
 * declaration (serialize in UTF-8), so that a caller may put its own declaration or DOCTYPE first.
 */
public class DOMSerializer {
    /** Writes the document, indented, to the stream. */
    public static void prettyPrint(Document doc, OutputStream out) throws IOException {
        try {
            // Unlike serialize, this keeps the XML declaration.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        } catch (TransformerException e) {
            // Wrapped so callers handle only IOException.
            throw new IOException(e);
        }
    }

    public static void serialize(Document doc, OutputStream out) throws IOException {
        try {
            write(doc, new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException(e);
        }
        // Flushed but not closed: the caller owns the stream.
        out.flush();
    }

    /** The document as text, or null if it cannot be written. */
    public static String DOMtoString(Document doc) {
        StringWriter out = new StringWriter();
        try {
            write(doc, new StreamResult(out));
        } catch (TransformerException e) {
            // Callers must check for null.
            return null;
        }
        return out.toString();
    }

    private static void write(Document doc, Result result) throws TransformerException {
        // A new transformer each call, since a Transformer is not thread-safe.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        // With the declaration omitted, nothing in the output records UTF-8. Writing to a
        // StringWriter, the encoding names no bytes at all.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(doc), result);
    }
}
