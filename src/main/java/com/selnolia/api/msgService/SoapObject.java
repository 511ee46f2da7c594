/*
 * Wraps message documents in a SOAP envelope and unwraps them. Reading parses the stream
 * namespace-aware with DOCTYPE declarations refused. It takes the version from the root's
 * namespace and copies the first element inside Header and inside Body into documents of their
 * own; a Body with no element is an error. Writing builds a new envelope on every call from those
 * documents, in the namespace of the current version, and serializes it with a UTF-8 declaration.
 */
package com.selnolia.api.msgService;

import com.selnolia.api.xml.XMLUtils;

import java.io.InputStream;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAP message: an envelope whose Body holds one message document and whose Header may hold
 * another. Read from a stream, its version ("1.1" or "1.2") is that of the envelope's namespace;
 * built from documents, it is "1.1" until set otherwise, and the envelope is written in the
 * namespace of the version set.
 */
public class SoapObject {
    public static final String SOAP_11 = "1.1";
    public static final String SOAP_12 = "1.2";
    public static final String SOAP_11_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String SOAP_12_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";

    /**
     * Null when there is no SOAP Header, or when it holds no element.
     */
    private Document m_header;

    private Document m_body;

    /**
     * Only SOAP_12 is checked when writing; any other value is written in the 1.1 namespace.
     */
    private String m_soapVersion = SOAP_11;

    public SoapObject(InputStream in) throws SoapException {
        Element envelope;
        try {
            // Any parse or configuration failure, including a refused DOCTYPE, becomes a
            // SoapException that keeps the cause.
            envelope = newBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new SoapException("Cannot read the SOAP envelope", e);
        }
        // Only the root's namespace is compared, not its local name.
        if (SOAP_11_NAMESPACE.equals(envelope.getNamespaceURI())) {
            m_soapVersion = SOAP_11;
        } else if (SOAP_12_NAMESPACE.equals(envelope.getNamespaceURI())) {
            m_soapVersion = SOAP_12;
        } else {
            throw new SoapException("Not a SOAP 1.1 or 1.2 envelope: " + envelope.getNodeName());
        }
        m_header = getPart(envelope, "Header");
        m_body = getPart(envelope, "Body");
        // The Header part is optional, but the Body must hold an element.
        if (m_body == null) {
            throw new SoapException("The SOAP Body holds no message");
        }
    }

    /**
     * The body must be non-null before getEnvelope is called, since getEnvelope reads its document
     * element.
     */
    public SoapObject(Document header, Document body) {
        m_header = header;
        m_body = body;
    }

    public SoapObject(Document body) {
        this(null, body);
    }

    public Document getBodyPart() {
        return m_body;
    }

    /** The name of the body's message: the MessageType of its MessageHeader. */
    public String getMessageName() {
        return XMLUtils.getValue(m_body, "MessageType");
    }

    public String getSoapVersion() {
        return m_soapVersion;
    }

    public void setSoapVersion(String version) {
        m_soapVersion = version;
    }

    /** The envelope of the version set, holding the header (if any) and the body. */
    public Document getEnvelope() throws SoapException {
        // Example: version "1.2" gives SOAP_12_NAMESPACE, while "1.1", null or any other string
        // gives SOAP_11_NAMESPACE.
        String namespace = SOAP_12.equals(m_soapVersion) ? SOAP_12_NAMESPACE : SOAP_11_NAMESPACE;
        Document doc;
        try {
            doc = newBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new SoapException("Cannot make the SOAP envelope", e);
        }
        // Every envelope element carries the soap prefix and the chosen namespace. importNode
        // deep-copies each part, so the stored header and body documents stay unchanged.
        Element envelope = (Element) doc.appendChild(doc.createElementNS(namespace, "soap:Envelope"));
        if (m_header != null) {
            // A Header element is written only when a header document exists, and it comes before
            // the Body.
            envelope.appendChild(doc.createElementNS(namespace, "soap:Header"))
                .appendChild(doc.importNode(m_header.getDocumentElement(), true));
        }
        envelope.appendChild(doc.createElementNS(namespace, "soap:Body"))
            .appendChild(doc.importNode(m_body.getDocumentElement(), true));
        return doc;
    }

    /** Writes the envelope as an XML document in UTF-8. */
    public void marshal(Writer out) throws SoapException {
        try {
            // A new transformer is made on each call. The ENCODING property sets the XML
            // declaration to UTF-8, but with a Writer the characters are encoded by whatever
            // Writer the caller passes.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(getEnvelope()), new StreamResult(out));
        } catch (TransformerException e) {
            throw new SoapException("Cannot write the SOAP envelope", e);
        }
    }

    /** The first element in the envelope's child of that name, as a document of its own, or null. */
    private static Document getPart(Element envelope, String name) throws SoapException {
        // Only direct children of the envelope match, and only those with the given local name in
        // the envelope's own namespace.
        for (Node child = envelope.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && name.equals(child.getLocalName())
                && envelope.getNamespaceURI().equals(child.getNamespaceURI())) {
                // Text and comments before the first element are skipped. Only that first element
                // is kept, and later sibling elements are ignored.
                for (Node part = child.getFirstChild(); part != null; part = part.getNextSibling()) {
                    if (part instanceof Element) {
                        try {
                            Document doc = newBuilder().newDocument();
                            doc.appendChild(doc.importNode(part, true));
                            return doc;
                        } catch (ParserConfigurationException e) {
                            throw new SoapException("Cannot read the SOAP " + name, e);
                        }
                    }
                }
            }
        }
        // Reached when no matching child exists or the matching child holds no element.
        return null;
    }

    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so that getLocalName and getNamespaceURI in getPart return
        // values.
        factory.setNamespaceAware(true);
        // External DTDs are not loaded, and any DOCTYPE makes the parse fail. setFeature throws
        // ParserConfigurationException on a parser that does not support these features.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder();
    }
}
