package com.selnolia.api.converter;

import com.selnolia.api.exception.SelnoliaException;

import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Converts a message from one message category (e.g. cXML) to another (the program's own XML):
 * set the source and the target, then convert.
 */
public interface Converter {
    void setSource(Document source);

    void setSource(InputStream source);

    void setTarget(OutputStream target);

    void convert() throws SelnoliaException;
}
