package com.selnolia.api.xml;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Writes a DOM document to a stream, as DOMSerializer.serialize does.
 */
public class DOMWriter {
    /**
     * Same output as DOMSerializer.serialize: no declaration, UTF-8, the stream flushed and left
     * open.
     */
    public void serialize(Document doc, OutputStream out) throws IOException {
        DOMSerializer.serialize(doc, out);
    }
}
