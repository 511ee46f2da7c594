/*
 * Turns an XML reply into business beans. xmlReplyToBeans stores the reply as the inbound message
 * and works out its message type, falling back to the MessageType value in the document. If the
 * inbound type or this accessor's own message type is ProcessingFailureReply, handleError maps the
 * reply status code to an exception. Otherwise the beans are returned by getBeans for the given
 * distributor.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.xml.DOMSerializer;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.RequestNotEntitledException;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
* A java interface used for the retrieval of data from a response.
* This is used in cases where a `request' is sent (fetchresources or any
* data request) using XMLRequestGenerator. The response is then read
* here.
*/
public class XMLResponseAccessor extends XMLAccessor {
    private static final Logger log = Logger.getLogger(XMLResponseAccessor.class);
    /**
     * Set only by the constructor that takes a distributor id; xmlReplyToBeans uses its own dstId
     * argument.
     */
    private String m_distiId;
    
    public XMLResponseAccessor(String msgCategory) {
        super(msgCategory);
    }
    
    public XMLResponseAccessor(String msgCategory, String msgType) {
        super(msgCategory, msgType);
    }
    
    public XMLResponseAccessor(Document xmlReply, String msgCategory ) {
        super(xmlReply, null, msgCategory);
    }

    public XMLResponseAccessor(Document xmlReply, String msgCategory, String dstId ) {
        super(xmlReply, null, msgCategory);
        m_distiId=dstId;
    }

    public BizObjTable xmlReplyToBeans(String dstId, Document xmlReply)
        throws SelnoliaException {

        try {
            setInboundMessage( xmlReply);
            if( log.isDebugEnabled()) DOMSerializer.prettyPrint(xmlReply, System.out);
            String inMsgType = getInboundMessageType();
            // When no inbound type is set yet, it is read from the reply and stored, so later
            // lookups see the same type.
            if (inMsgType == null) {
                inMsgType = XMLUtils.getValue(xmlReply, "MessageType");
                setInboundMessageType( inMsgType);
            }
            if( inMsgType != null && inMsgType.equals("ProcessingFailureReply")) {
                handleError( xmlReply);
            } else if( getMessageType().equals("ProcessingFailureReply")) {
                handleError( getMessage());
            }
            return getBeans( dstId);
        } catch(IOException ioe) {
            throw new SelnoliaException(ioe);
        }
    }
            
    private void handleError( Document errDoc) 
            throws SelnoliaException {
                    
        String replyStatusCode = XMLUtils.getValue( errDoc.getDocumentElement(), "ReplyStatusCode");
        // A missing or non-numeric ReplyStatusCode throws NumberFormatException instead of a
        // SelnoliaException.
        long statusCode = Long.parseLong( replyStatusCode);
        
        // Only two status codes get their own exception; any other code reaches the generic
        // CMGT_E_PROCESSING_FAILED error.
        if( statusCode == MessageStatusCodes.LOGIN_INVALID ) {
            throw new LoginInvalidException( "CMGT_E_LOGIN_INVALID");
        } else if( statusCode == MessageStatusCodes.REQUEST_NOT_ENTITLED ) {
            throw new RequestNotEntitledException( "CMGT_E_REQUEST_NOT_ENTITLED");
        }
        throwException( "CMGT_E_PROCESSING_FAILED");
    }
}
