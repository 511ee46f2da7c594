/*
 * Prepares an incoming RosettaNet message for SAX-based request access. Each constructor passes
 * the object's content document, message type and category to the superclass. It then keeps the
 * preamble, header and content documents. Finally it re-serializes the content into the inherited
 * inputStream field for streaming reads. One constructor takes the type and category from a
 * message cracker, the other takes them directly.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.dcm.messaging.rosettanet.RosettaNetObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class RosettaNetSAXRequestAccessor extends XMLSAXRequestAccessor {

    private static final Logger log = Logger
            .getLogger(RosettaNetSAXRequestAccessor.class);

    Document m_requestPreambleDoc;
    Document m_requestHeaderDoc;
    Document m_requestContentDoc;
    RosettaNetObject m_RNObj;

    public RosettaNetSAXRequestAccessor(RosettaNetMessageCracker msgCracker)
            throws SelnoliaException {
        super(msgCracker.getRosettaNetObject().getContentXMLMessage(null),
                msgCracker.getMessageType(), msgCracker.getMessageCategory());

        m_RNObj = msgCracker.getRosettaNetObject();

        m_requestPreambleDoc = m_RNObj.getPreambleXMLMessage(null);
        m_requestHeaderDoc = m_RNObj.getHeaderXMLMessage(null);
        m_requestContentDoc = m_RNObj.getContentXMLMessage(null);

        setInutStream(m_requestContentDoc);
    }

    public RosettaNetSAXRequestAccessor(RosettaNetObject RNObject, String msgType, String msgCategory)
            throws SelnoliaException {
        super(RNObject.getContentXMLMessage(null), msgType, msgCategory);

        m_RNObj = RNObject;

        m_requestPreambleDoc = m_RNObj.getPreambleXMLMessage(null);
        m_requestHeaderDoc = m_RNObj.getHeaderXMLMessage(null);
        m_requestContentDoc = m_RNObj.getContentXMLMessage(null);

        setInutStream(m_requestContentDoc);
    }

    /**
     * Pretty-prints the document into a byte buffer and exposes it as a fresh stream. A null
     * document or an IOException leaves inputStream null; the IOException is logged and not
     * thrown.
     */
    protected void setInutStream(Document content) {
        if (content == null)
            inputStream = null;
        else {
            ByteArrayOutputStream temp = new ByteArrayOutputStream();
            try {
                DOMSerializer.prettyPrint(content, temp);
                inputStream = new ByteArrayInputStream(temp.toByteArray());
            } catch (IOException ioe) {
                log.error(ioe, ioe);
                inputStream = null;
            }
        }
    }
}
