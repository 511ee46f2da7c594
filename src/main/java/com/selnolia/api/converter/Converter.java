package com.selnolia.api.converter;

import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Converts a message from one message category (e.g. cXML_1.1) to another (the program's own XML,
 * Selnolia_&lt;version&gt;): set the source and the target, then convert. The message type may
 * change with the category.
 */
public interface Converter {
    void setSource(Document source);

    void setSource(InputStream source);

    void setTarget(OutputStream target);

    void setTarget(Document target);

    /**
     * Set a source and a target first; convert reads the source and writes the target.
     */
    void convert() throws ConverterException;

    /** The message type of the converted message. */
    String getConvertedMessageType();
}
