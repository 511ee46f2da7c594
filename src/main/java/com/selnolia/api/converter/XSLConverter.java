/*
 * Runs one compiled XSL stylesheet over one message. A setSource call and a setTarget call must
 * come before convert, and each of the two kinds can take either a DOM Document or a byte stream.
 * Every convert call builds a fresh Transformer from the Templates shared by ConverterFactory.
 */
package com.selnolia.api.converter;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Converts a message with an XSL stylesheet (ConverterFactory); the message type stays the same.
 */
public class XSLConverter implements Converter {
    private final Templates m_templates;

    private final String m_messageType;

    private Source m_source;

    private Result m_target;

    public XSLConverter(Templates templates, String messageType) {
        m_templates = templates;
        m_messageType = messageType;
    }

    public void setSource(Document source) {
        m_source = new DOMSource(source);
    }

    public void setSource(InputStream source) {
        m_source = new StreamSource(source);
    }

    public void setTarget(OutputStream target) {
        m_target = new StreamResult(target);
    }

    public void setTarget(Document target) {
        m_target = new DOMResult(target);
    }

    public void convert() throws ConverterException {
        try {
            // A new Transformer is made per call because JAXP Templates may be shared across
            // threads while a Transformer may not.
            m_templates.newTransformer().transform(m_source, m_target);
        } catch (TransformerException e) {
            // The message type in the text tells which message failed to convert.
            throw new ConverterException("Cannot convert the message " + m_messageType, e);
        }
    }

    public String getConvertedMessageType() {
        return m_messageType;
    }
}
