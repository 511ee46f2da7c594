package com.selnolia.api.msgService;

import com.selnolia.api.dataservices.IData;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.SelnoliaRuntimeException;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.dataservices.DataBean;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A message of the program's own XML: the root Selnolia with the MessageHeader, the headers of the
 * kind of message, then its business objects (data beans, each an element with the attribute
 * type="BusinessObject").
 */
abstract class XMLMessage {
    private MessageHeader m_messageHeader;

    /**
     * Every entry must be a DataBean by the time the message is written, because toXMLDocument
     * casts each one.
     */
    private final List m_dataBeans = new ArrayList();

    public MessageHeader getMessageHeader() {
        return m_messageHeader;
    }

    public void setMessageHeader(MessageHeader messageHeader) {
        m_messageHeader = messageHeader;
    }

    /**
     * Returns the live list rather than a copy, so changes to it show in the written message.
     */
    public List getDataBeans() {
        return m_dataBeans;
    }

    void addDataBean(IData bean) {
        m_dataBeans.add(bean);
    }

    /** Appends the headers that follow the MessageHeader. */
    abstract void appendHeaders(Document doc, Element root);

    public Document toXMLDocument() throws SelnoliaException {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new SelnoliaException(e);
        }
        // The root's children are the MessageHeader, then the subclass headers, then the business
        // objects in the order they were added.
        Element root = (Element) doc.appendChild(doc.createElement("Selnolia"));
        if (m_messageHeader != null) {
            m_messageHeader.appendTo(doc, root);
        }
        appendHeaders(doc, root);
        for (Object bean : m_dataBeans) {
            // Each bean serializes to a document of its own, and that document's root is imported
            // as a deep copy.
            root.appendChild(doc.importNode(((DataBean) bean).serializeToXml().getDocumentElement(), true));
        }
        return doc;
    }

    public String toXML() {
        try {
            return DOMSerializer.DOMtoString(toXMLDocument());
        } catch (SelnoliaException e) {
            // Rethrown unchecked, so toXML declares no checked exception.
            throw new SelnoliaRuntimeException("Cannot write the message", e);
        }
    }

    /** Writes the message, with its XML declaration, in UTF-8. */
    void write(OutputStream out) throws IOException {
        // Both the declaration and the message go out in UTF-8, whatever the program's encoding,
        // so the bytes match the declaration.
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes(StandardCharsets.UTF_8));
        out.write(toXML().getBytes(StandardCharsets.UTF_8));
        // Flushes but does not close; the stream stays with the caller.
        out.flush();
    }
}
