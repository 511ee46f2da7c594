/*
 * Servlet-side controller for incoming RosettaNet messages. execute sorts each request into a
 * receipt, an exception, a reply or a new content document. Receipts, exceptions and replies whose
 * instance identifier starts with this server's id get status 200; exceptions and replies are also
 * queued on the shared reply queue for a waiting notifier. Those from another server are forwarded
 * to it. Content documents either pass to a chained controller or run the business object for
 * their message type and send back the reply documents.
 */
package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dcm.core.AppExecutionEnv;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.dcm.core.LegacyFileUtils;
import com.selnolia.dcm.core.NeedAuthenticationException;
import com.selnolia.dcm.messaging.MessagingController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RosettaNetController extends MessagingController {
	private static final Logger log = Logger.getLogger(RosettaNetController.class);

    public static final String RECEIPT_ACK_HEADER_DOC
    = "receiptAckHeaderDoc";
    public static final String RECEIPT_ACK_CONTENT_DOC
    = "receiptAckContentDoc";
    /**
     * Preference prefix for another server's return URL; the forwarder appends a dot and the
     * server id.
     */
    public static final String RETURNURL = "RosettaNet.returnURL";
    /**
     * Header element whose value picks the return URL preference for a content request.
     */
    public static final String RETURNED_URL_MAP_KEY = "GlobalBusinessIdentifier";
    /**
     * Set by execute for receipts, exceptions and replies before their handler runs;
     * requestOriginator and the forwarder read it.
     */
    protected String m_requestInstanceIdentifier = null;

    @Override
    protected void preExecuteCheck()
    throws ControllerException, ICCException {
        // A request or response of the wrong type gets status 400 here but no exception; otherwise
        // the response is told which request it answers.
        if ( !(request instanceof RosettaNetRequest)
            || !(response instanceof RosettaNetHttpResponse) ) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            log.error("RNet: Returning bad status 400, did not receive a " +
            "valid RosettaNetHttpResponse object!");
        } else {
            ((RosettaNetHttpResponse)response).setRequest(
            		(RosettaNetRequest)request);
        } //if
    } //preExecuteCheck

    @Override
    public void execute()
    throws ControllerException, ICCException, IOException {
        try {
            if (log.isDebugEnabled()) {
            	log.debug("RNet: ************************************");
            	log.debug("RNet: >>> RosettaNet execute()");
            }
            RosettaNetRequest rnRequest = (RosettaNetRequest)request;
            RosettaNetObject rnetObject = rnRequest.getRNetObject();

            // Each branch stores the instance identifier first, because the handler decides
            // between local handling and forwarding from it.
            if (rnRequest.isReceipt())  {
                m_requestInstanceIdentifier = rnRequest.extractInstanceIdentifier();
                
                if (log.isDebugEnabled()) {
                	log.debug("Receive a RosettaNet Receipt");
                }
                handleReceipt(rnetObject);

            } else if (rnRequest.isException()) {
                m_requestInstanceIdentifier = rnRequest.extractInstanceIdentifier();
                
                if (log.isDebugEnabled()) {
                	log.debug("Receive a RosettaNet Exception");
                }
                handleException(rnetObject);

            } else if (rnRequest.isReplyDocument()) {
                m_requestInstanceIdentifier = rnRequest.extractInstanceIdentifier();
                
                if (log.isDebugEnabled()) {
                	log.debug("Receive a RosettaNet Reply");
                }
                handleReplyDocument(rnetObject);

            } else { // content document

            	if (log.isDebugEnabled()) {
            		log.debug("Receive a RosettaNet Request");
            	}

                handleRequest();
            }

            if (log.isDebugEnabled()) {
            	log.debug("< RosettaNet execute()");
	            log.debug("RNet: <<< exedcute() Done");
	            log.debug("RNet: ************************************");
	            log.debug("RNet: ");
            }

        } catch (Exception e) {
        	// Any failure, including a failed cast when preExecuteCheck found the wrong types, is
        	// logged and answered with 400 instead of being thrown on.
        	log.error(e,e);
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    //override parent
    @Override
    protected void handleRequest() throws ICCException, IOException {
        RosettaNetRequest rnRequest = (RosettaNetRequest)request; //convenience
        RosettaNetHttpResponse rnResponse
        = (RosettaNetHttpResponse)response; //convenience
        rnResponse.setRequest(rnRequest);

        // The GlobalBusinessIdentifier value from the header selects the preference to read; for
        // value X the return URL comes from RosettaNet.returnUrl.X.
        String key = XMLUtils.getValue(rnRequest.getHeaderDoc(), RETURNED_URL_MAP_KEY);
        if (log.isDebugEnabled()) {
        	log.debug("returnedURLKey=" + key);
        }
        String returnUrl = LegacyPreferences.getString("RosettaNet.returnUrl." + key);
        if (log.isDebugEnabled()) {
        	log.debug("returnUrl=" + returnUrl);
        }

        //get the messageType
        String messageType = request.getMessageType();
        
        if (log.isDebugEnabled()) {
        	log.debug("messageType=" + messageType);
        }
        rnResponse.setSendToAddress(returnUrl);

        // check and see if there is another controller to pass the request
        // onto.
       if (this.chainRequest()) {
            // When another controller took the request, nothing more is done here and no reply
            // documents are prepared.
            return;
        }

        rnRequest.getContentDoc().getDocumentElement();

        //Collect the request business objects
        BizObjTable bizObjects = request.getRequestBizObjects();
        BizObjTable replyBizObjects =null;
        try {
        	// Runs the application object for messageType on the request's business objects; its
        	// result becomes the reply.
        	replyBizObjects =AppExecutionEnv.runAppObj(messageType, bizObjects);
        } catch (NeedAuthenticationException nae) {
            throw nae;
        } catch (ICCException ce) {
            throw ce;
        }


        //business objects to RosettaNetReply docs
        Vector replyDocObjects = rnResponse.businessObjectsToRosettaNetReply(replyBizObjects, messageType);

        // The reply documents built from that result are prepared for sending to the looked-up
        // return URL.
        rnResponse.prepareResponse(replyDocObjects, returnUrl);

    }

    /**
     * Receipts for this server are only answered with 200 and optionally saved; unlike exceptions
     * and replies, they are never queued. Receipts for another server are forwarded, and a failure
     * there gives 400.
     */
    void handleReceipt(RosettaNetObject rnetObject) {
        if (requestOriginator()) {
            response.setStatus(HttpServletResponse.SC_OK);//got the Receipt Ack
            boolean m_saveRNetObject = false;
            // Saving happens only when the preference RosettaNet.saveObject is true; it defaults
            // to false.
            m_saveRNetObject = LegacyPreferences.getBoolean("RosettaNet.saveObject", m_saveRNetObject);
            if(m_saveRNetObject) {
                byte[] b = rnetObject.getRNetObject();
                try {
                    // The file name is a 15-digit timestamp, from two-digit year down to
                    // milliseconds, plus .receipt.in.rno, so two receipts in the same millisecond
                    // share a name.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmssSSS");
                    Date date = new Date();
                    String fn = formatter.format(date);
                    FileOutputStream out = new FileOutputStream(LegacyFileUtils.adjustFileName(fn + ".receipt.in.rno", false, false, false));
                    out.write(b);
                    out.flush();
                    out.close();
                    out = null;
                } catch(IOException ex) {
                    // A failed save is only printed; the 200 status already set stands.
                    ex.printStackTrace();
                }
            }
        } else {
            // The forwarder does all its work in its constructor: it posts the message to the
            // origin server and copies that server's answer into this response.
            try {
                //We need to forward the Rnet reply
                new SelnoliaReplyMessageForwarder(m_requestInstanceIdentifier,
                    rnetObject, response);
            } catch (Exception ex) {
                log.error(ex, ex);
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                if (log.isDebugEnabled()) {
                	log.debug("##############Error in forwarding Rosettanet message ####");
                }
                ex.printStackTrace();
            }
        }
    }

    /**
     * Makes the same choice as for receipts, but an exception for this server is also queued on
     * the shared reply queue, where a notifier with the same id receives it.
     */
    protected void handleException(RosettaNetObject rnetObject) {
        if (requestOriginator()) {
            response.setStatus(HttpServletResponse.SC_OK);//got an Exception
            boolean m_saveRNetObject = false;
            m_saveRNetObject = LegacyPreferences.getBoolean("RosettaNet.saveObject", m_saveRNetObject);
            if(m_saveRNetObject) {
                //Save the Exception in a file
                byte[] b = rnetObject.getRNetObject();
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmssSSS");
                    Date date = new Date();
                    String fn = formatter.format(date);
                    // Saved under the same timestamp scheme, with the suffix .exception.in.rno.
                    FileOutputStream out = new FileOutputStream(LegacyFileUtils.adjustFileName(fn + ".exception.in.rno", false, false, false));
                    out.write(b);
                    out.flush();
                    out.close();
                    out = null;
                } catch(IOException ex) {
                    ex.printStackTrace();
                }
            }

            //Queue the Exception
            RosettaNetReplyObject rnet = new RosettaNetReplyObject(rnetObject);
            // Enqueueing delivers at once if a matching notifier is already registered; otherwise
            // the object waits for register.
            ReplyQueueManager.getRosettaNetReplyQueueManager().enqueue(rnet);
        } else {
            try {
                //We need to forward the exception.
                new SelnoliaReplyMessageForwarder(m_requestInstanceIdentifier,
                    rnetObject, response);
            } catch (Exception ex) {
                log.error(ex, ex);
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                if (log.isDebugEnabled()) {
                	log.debug("##############Error in forwarding Rosettanet message ####");
                }
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replies are never saved; for this server they are queued after status 200, otherwise
     * forwarded. Any failure, including one from the forwarder, sets 400.
     */
    protected void handleReplyDocument(RosettaNetObject rnetObject) {
        try {
            if (requestOriginator()) {
                response.setStatus(HttpServletResponse.SC_OK);
                //Queue the reply.
                RosettaNetReplyObject rnet = new RosettaNetReplyObject(rnetObject);
                ReplyQueueManager.getRosettaNetReplyQueueManager().enqueue(rnet);
            } else {
                //We need to forward the reply message.
                new SelnoliaReplyMessageForwarder(m_requestInstanceIdentifier,
                    rnetObject, response);
            }
        } catch (Exception ex) {
            log.error(ex, ex);
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    /**
     * Returns true only when the part of m_requestInstanceIdentifier before the first hyphen
     * equals the ServerId preference; for example, A7-123 matches server id A7.
     */
    protected boolean requestOriginator() {
        try {
            //Get Instance Identifier to determine the origin of the request
            String Id = LegacyPreferences.getString("C3_Commerce_Manager.General.ServerId");
            // A null identifier, or one that yields no token so originId stays null, throws inside
            // the try and so gives false.
            StringTokenizer st = new StringTokenizer(m_requestInstanceIdentifier, "-");
            String originId = null;
            
            if(st.hasMoreTokens()) {
                originId = st.nextToken();
            }
            
            if (log.isDebugEnabled()) {
            	log.debug("#######################");
            	log.debug("General.ServerId: " + Id);
            	log.debug("Incoming ServerId: " + originId);
            	log.debug("#######################");
            }

            if(originId.equals(Id)) {
                return true;
            } else {
            	if (log.isDebugEnabled()) {
            		log.debug("###############Forward the Rnet reply:" + originId
            		+ "###########");
            	}
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
