/*
 * Builds the documents of a RosettaNet reply to a received request. The constructor captures the
 * request's preamble, header, content, type and category. Both public entry points set the message
 * type and then run createContent, createPreamble, createServiceHeader and createReplyVector, in
 * that order. The order matters because createContent sets m_convertedMsgType, which the preamble
 * and service header are built from, and the service header copies identity values out of the
 * request header. The result vector holds the preamble, header and content.
 * Receipt-acknowledgement header and content follow only when both exist.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.converter.Converter;
import com.selnolia.api.converter.ConverterFactory;
import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dcm.bizlet.ParameterAccessor;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.messaging.rosettanet.Preamble;
import com.selnolia.dcm.messaging.rosettanet.RosettaNetHttpResponse;
import com.selnolia.dcm.messaging.rosettanet.RosettaNetRequest;
import com.selnolia.dcm.messaging.rosettanet.RosettaNetUtils;
import com.selnolia.dcm.messaging.rosettanet.ServiceHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RosettaNetResponseGenerator {

    private static final Logger log = Logger
            .getLogger(RosettaNetResponseGenerator.class);

    public static final String PRICE_AVAILABILITY_REQUEST = "PriceAvailabilityRequest";
    public static final String SHOPPING_CART_TRANSFER_REQUEST = "ShoppingCartTransferRequest";

    Document m_requestPreambleDoc = null;
    Document m_requestHeaderDoc = null;
    Document m_requestContentDoc = null;
    Document m_replyPreambleDoc = null;
    Document m_replyHeaderDoc = null;
    Document m_replyContentDoc = null;
    Document m_receiptAckHeaderDoc = null;
    Document m_receiptAckContentDoc = null;
    RosettaNetRequest m_request = null;
    RosettaNetHttpResponse m_response = null;
    String m_messageType = null;
    String m_messageCategory = null;
    /**
     * Set by the outgoing converter in createContent. It stays null until a createContent call
     * succeeds.
     */
    String m_convertedMsgType = null;

    /**
     * These four lookups return null or '0' whatever the key and default are.
     */
    public String getLocaleText(String key, String _default) {
        return (null);
    }

    public static String getStaticText(String key, String _default) {
        return (null);
    }

    public char getLocaleChar(String key, char _default) {
        return ('0');
    }

    public static char getStaticChar(String key, char _default) {
        return ('0');
    }

    /**
     * The request's message type stored here is replaced by the type passed to either entry point.
     */
    public RosettaNetResponseGenerator(RosettaNetRequest request,
            RosettaNetHttpResponse response) throws ICCException {
        m_request = request;
        m_response = response;
        m_requestPreambleDoc = request.getPreambleDoc();
        m_requestHeaderDoc = request.getHeaderDoc();
        m_messageType = request.getMessageType();
        m_messageCategory = request.getMessageCategory();
        m_requestContentDoc = request.getContentDoc();
    }

    /**
     * messageType must contain "Request", which createContent swaps for "Reply" to name the native
     * reply type.
     */
    public Vector businessObjectsToRosettaNetReply(BizObjTable bizObjs,
            String messageType) throws ICCException {
        Vector output = new Vector();
        m_messageType = messageType;
        createContent(bizObjs);
        createPreamble();
        createServiceHeader();
        createReplyVector(output);
        if (log.isDebugEnabled())
            log.debug("< " + getClass().getName() + ": service().");
        return output;
    }

    /**
     * Unlike the bean-table path, msgType is used as the outgoing type exactly as given.
     */
    public Vector getRosettaNetReplyDocs(String msgType,
            ParameterAccessor accessor) throws ICCException {
        Vector output = new Vector();
        m_messageType = msgType;
        createContent(accessor);
        createPreamble();
        createServiceHeader();
        createReplyVector(output);
        if (log.isDebugEnabled())
            log.debug("< " + getClass().getName() + ": service().");
        return output;
    }

    /**
     * The receipt-acknowledgement documents are appended by createReplyVector only when both are
     * non-null. This method must therefore run before an entry point for them to appear.
     */
    public void createResponseDocs() {
        m_receiptAckHeaderDoc = createReceiptAckHeaderDoc();
        m_receiptAckContentDoc = createReceiptAckContentDoc();
    }

    /**
     * The preamble is keyed by the converted reply type and stamped with the current RosettaNet
     * date.
     */
    void createPreamble() throws ICCException {
        Preamble preamble = new Preamble(m_convertedMsgType);
        preamble.setValue("DateTimeStamp",
                RosettaNetUtils.getRosettaNetDate());
        m_replyPreambleDoc = preamble.getDocument();
    }

    /**
     * The request's InstanceIdentifier is copied into the reply's own identity and its inResponseTo
     * identity, and the request's VersionIdentifier into its inResponseTo version field. A missing
     * ActionControl or ActionIdentity
     * element in the request header makes these lookups fail.
     */
    void createServiceHeader() throws ICCException {
        String id = null;
        ServiceHeader serviceHeader = new ServiceHeader(m_convertedMsgType);
        Element elem;
        elem = XMLUtils.getElementByName(m_requestHeaderDoc
                .getDocumentElement(),
                "ActionControl");
        // elem now points at ActionIdentity, so both InstanceIdentifier and VersionIdentifier are
        // read from that one element.
        elem = XMLUtils.getElementByName(elem,
                "ActionIdentity");
        id = XMLUtils
                .getValue(elem, "InstanceIdentifier");
        serviceHeader
                .setValue(
                        "ProcessControl.TransactionControl.ActionControl.ActionIdentity.InstanceIdentifier",
                        id);
        serviceHeader
                .setValue(
                        "ProcessControl.TransactionControl.ActionControl.inResponseTo.ActionIdentity.InstanceIdentifier",
                        id);
        serviceHeader
                .setValue(
                        "ProcessControl.TransactionControl.ActionControl.inResponseTo.ActionIdentity.VersionIdentifier",
                        XMLUtils.getValue(elem, "VersionIdentifier"));
        m_replyHeaderDoc = serviceHeader.getDocument();
    }

    void createContent(BizObjTable bizObjs) throws ICCException {

        int x;
        // The cut is at the first "Request". For example, "PriceAvailabilityRequest" gives x = 17
        // and "PriceAvailabilityReply". A type without "Request" gives x = -1, and substring
        // throws an unchecked exception that is not wrapped.
        x = m_messageType.indexOf("Request");
        String outgoingMsgType = m_messageType.substring(0, x) + "Reply";
        XMLResponseGenerator generator = new XMLResponseGenerator();
        Document source = null;
        try {
            // Renders the beans as a native XML reply, which then serves as the conversion source.
            source = generator.beansToXMLReply(outgoingMsgType, bizObjs);
        } catch (SelnoliaException ce) {
            throw new ICCException(ce);
        }

        if (source == null) {
            throw new ICCException("Conversion source is null");
        }

        Document target = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ConverterFactory cf = ConverterFactory.getConverterFactory();
            // The converter is chosen by reply type, from the native category to the request's
            // category. It also supplies the type name used by the preamble and service header.
            Converter converter = cf.getOutgoingConverter(outgoingMsgType, MessagingHelper.getNativeMessageCategory(), m_messageCategory);

            m_convertedMsgType = converter.getConvertedMessageType();
            converter.setSource(source);
            converter.setTarget(out);
            // The converter writes bytes into out, and those bytes are parsed back into a DOM
            // document for the reply content.
            converter.convert();
            ByteArrayInputStream in = new ByteArrayInputStream(out
                    .toByteArray());
            XMLParser parser = new XMLParser();
            target = parser.parse(in);
        } catch (SelnoliaException ce) {
            throw new ICCException(ce);
        }
        m_replyContentDoc = target;
    }

    /**
     * Same conversion pipeline as the bean-table variant. The source document here comes from
     * generateResponse with the accessor, and the type is not rewritten.
     */
    void createContent(ParameterAccessor accessor) throws ICCException {

        String outgoingMsgType = m_messageType;
        XMLResponseGenerator generator = new XMLResponseGenerator();
        Document source = null;
        try {
            source = generator.generateResponse(outgoingMsgType, accessor);
        } catch (SelnoliaException ce) {
            throw new ICCException(ce);
        }

        if (source == null) {
            throw new ICCException("Conversion source is null");
        }

        Document target = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ConverterFactory cf = ConverterFactory.getConverterFactory();
            Converter converter = cf.getOutgoingConverter(outgoingMsgType, MessagingHelper.getNativeMessageCategory(), m_messageCategory);

            m_convertedMsgType = converter.getConvertedMessageType();
            converter.setSource(source);
            converter.setTarget(out);
            converter.convert();
            ByteArrayInputStream in = new ByteArrayInputStream(out
                    .toByteArray());
            XMLParser parser = new XMLParser();
            target = parser.parse(in);
        } catch (SelnoliaException ce) {
            throw new ICCException(ce);
        }
        m_replyContentDoc = target;
    }

    Document createReceiptAckHeaderDoc() {
        return null;
    }

    Document createReceiptAckContentDoc() {
        return null;
    }

    /**
     * Appends to the caller's vector in the fixed order preamble, header, content.
     */
    void createReplyVector(Vector bizObjects) {
        bizObjects.add(m_replyPreambleDoc);
        bizObjects.add(m_replyHeaderDoc);
        bizObjects.add(m_replyContentDoc);
        if (m_receiptAckHeaderDoc != null && m_receiptAckContentDoc != null) {
            bizObjects.add(m_receiptAckHeaderDoc);
            bizObjects.add(m_receiptAckContentDoc);
        }
    }
}
