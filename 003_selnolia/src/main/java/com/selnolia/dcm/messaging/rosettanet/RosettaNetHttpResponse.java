/*
 * Builds and queues the HTTP reply to a RosettaNet request. After setRequest binds a
 * RosettaNetResponseGenerator to the request and this response, generateResponse asks it for reply
 * documents by message type. It then stamps the due date with the current time and packs the
 * documents into RosettaNet object bytes, plus an optional receipt acknowledgement. Finally it
 * hands the whole response to RosettaNetQueueMgr, and the due date, send-to address and packed
 * bytes stay on this object.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.dcm.bizlet.ParameterAccessor;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.messaging.RosettaNetResponseGenerator;

import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class RosettaNetHttpResponse extends com.selnolia.dcm.messaging.XMLResponse {

    public static final String RECEIPT_ACK_HEADER_DOC = "receiptAckHeaderDoc";
    public static final String RECEIPT_ACK_CONTENT_DOC = "receiptAckContentDoc";
    public static final String DEFAULT_RETURNED_URL_MAP = "rosettaNetReturnedURL.props";
    public static final String RETURNED_URL_MAP_KEY = "GlobalBusinessIdentifier";

	public static final String RNET_OBJECT_CONTENT_TYPE = "application/x-rosettanet-agent";

	private static final Logger log = Logger.getLogger(RosettaNetHttpResponse.class);
    
    private String m_base64EncodedRNetObject = null;
    byte[] m_RNetObject = null;
    RosettaNetObject m_receitpAckRNO;    
      
    private Date m_dueDate = null;
    private String m_sendToAddress = null;
    
    RosettaNetRequest m_request = null;

    RosettaNetResponseGenerator responseGenerator = null;
    
    public RosettaNetHttpResponse(HttpServletResponse res) {
        super(res);
    }

    /**
     * Must run before businessObjectsToRosettaNetReply, getRosettaNetReplyDocs or
     * generateResponse, because they all call the generator created here and the field is null
     * until then.
     */
    public void setRequest(RosettaNetRequest request)
            throws com.selnolia.api.exception.ICCException {
        m_request = request;
        
        responseGenerator = new RosettaNetResponseGenerator(request, this);
    }

    public void setRNetObject(byte[] rNetObject) {
        m_RNetObject = rNetObject;
    }

    public byte[] getRNetObject() {
        return m_RNetObject;
    }

    public void setEncodedRNetObject(String encodedRNetObject) {
        m_base64EncodedRNetObject = new String(encodedRNetObject);
    }
    
    public String getEncodedRNetObject() {
        return m_base64EncodedRNetObject;
    }

    public void setReceiptAckRNO(RosettaNetObject receiptAckRNO) {
        m_receitpAckRNO = receiptAckRNO;
    }
    
    public RosettaNetObject getReceiptAckRNO() {
        return m_receitpAckRNO;
    } 

    public Date getDueDate() {
        return m_dueDate;
    }

    public void setDueDate(Date dueDate) {
        m_dueDate = dueDate;
    }

    /**
     * True when the due date is now or already past; prepareResponse sets it to the moment of
     * preparing, so a freshly prepared response is due at once. A due date must be set first.
     */
    public boolean isDue() {
        Date currentDate = new Date();
        if (m_dueDate.equals(currentDate) || m_dueDate.before(currentDate)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public void setSendToAddress(String url) {
        m_sendToAddress = url;
    }
    
    public String getSendToAddress() {
        return m_sendToAddress;
    }

    /**
     * Reads the rosettaNetQueueInterval preference as whole seconds and returns milliseconds. A
     * missing value or a non-integer yields 0, so "5" gives 5000 and "abc" gives 0.
     */
    int getQueueSleepInterval() {
        int interval = 0;
        String strInterval = com.selnolia.api.preferences.LegacyPreferences.getString("rosettaNetQueueInterval");
        if (strInterval == null) {
            strInterval = "0";
        }
        try {
            interval = Integer.valueOf(strInterval).intValue();
        }
        catch (NumberFormatException e) {
            if(log.isDebugEnabled())
                log.debug(e.getStackTrace());
        }
        
        // seconds to milli-second
        return (interval * 1000);
    }

    public java.util.Vector businessObjectsToRosettaNetReply(BizObjTable bizObjs, String replyType)
            throws com.selnolia.api.exception.ICCException {

        return responseGenerator.businessObjectsToRosettaNetReply(bizObjs, replyType);

    }

    public java.util.Vector getRosettaNetReplyDocs(String msgType, com.selnolia.dcm.bizlet.ParameterAccessor accessor)
            throws com.selnolia.api.exception.ICCException {
        return responseGenerator.getRosettaNetReplyDocs(msgType, accessor);
    }

    /**
     * Stores the return URL as the send-to address before packing, so the address is already in
     * place when the response is queued.
     */
    public void prepareResponse(Vector rnObjects, String returnURL) {
    
        setSendToAddress(returnURL);
        
        prepareResponse(rnObjects);

    }
    
    public void prepareResponse(Vector rnObjects) {
    
        Date dueDate = new Date();
        setDueDate(dueDate);
        
        packResponseMessage(rnObjects);

    }
    
    /**
     * Expects the reply documents in order: element 0 is shared by both objects, elements 1 and 2
     * complete the reply, and the optional elements 3 and 4 are the receipt acknowledgement header
     * and service documents.
     */
    void packResponseMessage(Vector replyDocList) {
    
         setStatus(HttpServletResponse.SC_OK);   
         
        // A null list leaves the 200 status set but queues nothing, and any earlier packed bytes
        // and receipt acknowledgement are left as they were.
        if(replyDocList == null) {
            return;

        }
         
        // A non-null list must hold at least three elements for these elementAt calls.
        RosettaNetObject rnetObject = new RosettaNetObject((Document)replyDocList.elementAt(0),(Document)replyDocList.elementAt(1),(Document)replyDocList.elementAt(2), false);

         setRNetObject(rnetObject.getRNetObject());
         
         RosettaNetObject receiptAckRNO = null;
         // Three or fewer elements give no receipt acknowledgement. Exactly four elements reach
         // elementAt(4), whose ArrayIndexOutOfBoundsException the catch also turns into no receipt
         // acknowledgement.
         if (replyDocList.size() <= 3) {
             receiptAckRNO = null;
         }
         else {
             try {             
                 // receipt acknowledgement header and service docs follow the reply docs
                 Document receiptAckHeaderDoc = (Document)replyDocList.elementAt(3);
                 
                 Document receiptAckServiceDoc = (Document)replyDocList.elementAt(4);                

                 receiptAckRNO = new RosettaNetObject((Document)replyDocList.elementAt(0),receiptAckHeaderDoc,receiptAckServiceDoc, false);
             }catch(ArrayIndexOutOfBoundsException e){
                 receiptAckRNO = null;
             }
         }
         
         setReceiptAckRNO(receiptAckRNO);
         
         // Queued last, so the queue sees the packed bytes and the receipt acknowledgement already
         // set.
         RosettaNetQueueMgr.queueResponse(this);

    }


	/**
	 * Reply documents are looked up by this response's own message type, then prepared with a due
	 * date of now and queued.
	 */
	public void generateResponse(ParameterAccessor parameterAccessor, String messageDTD)
			throws ICCException, java.io.IOException, SelnoliaException {

		Vector replyDocs = getRosettaNetReplyDocs(getSelnoliaMessageType(), parameterAccessor);

		prepareResponse( replyDocs);

	}
    
}
