package com.selnolia.dcm.messaging.rosettanet;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.messaging.MessageCracker;
import com.selnolia.dcm.messaging.RosettaNetMessageCracker;
import com.selnolia.dcm.messaging.RosettaNetSAXRequestAccessor;
import com.selnolia.dcm.messaging.XMLRequest;
import com.selnolia.dcm.messaging.XMLSAXRequestAccessor;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to retrive the various components of a RosettaNet message.
 */

public class RosettaNetRequest extends XMLRequest  {

    private static final Logger log     = Logger.getLogger(RosettaNetRequest.class);

    public static final String  APP_OBJECT_ID_KEY = "GlobalProcessIndicatorCode";
    public static final String  PREAMBLE_DOC      = "preambleDoc";
    public static final String  HEADER_DOC        = "headerDoc";
    public static final String  CONTENT_DOC       = "contentDoc";

    /**
     * Set before parsing, so constructDocument parses at most once per request, even when parsing
     * throws.
     */
    protected boolean ranConstructDocument = false;
    protected Document preambleDoc  = null;
    protected Document headerDoc    = null;
    protected Document contentDoc   = null;


    protected RosettaNetObject   rnetObject  = null; // the RosettaNet message object (from the MessageCracker)

    /**
     * Instantiates itself from a RosettaNet message found in an HttpServletRequest object.
     *
     * @param httpReq the RosettaNet message en eveloped in an HttpServletRequest object
     */
    public RosettaNetRequest(HttpServletRequest httpReq) {

       // The superclass builds the message cracker used below, so it must run before rnetObject is
       // read.
       super(httpReq);

       // the message cracker set up by the super class is expected to be a RosettaNetMessageCracker
       rnetObject = ((RosettaNetMessageCracker)msgCracker).getRosettaNetObject();
    }

    /**
     * @param httpReq the RosettaNet message en eveloped in an HttpServletRequest object
     * @param msgCracker the message cracker (which is already set to do rosettanet)
     */
    public RosettaNetRequest (HttpServletRequest httpReq, MessageCracker msgCracker) {

       super (httpReq, msgCracker);

       // the given message cracker is expected to be a RosettaNetMessageCracker
       rnetObject = ((RosettaNetMessageCracker)msgCracker).getRosettaNetObject();
    }

    public Document getPreambleDoc() throws ICCException {
      constructDocument ();
      return preambleDoc;
    }

    public Document getHeaderDoc() throws ICCException {
      constructDocument ();
      return headerDoc;
    }

    public Document getContentDoc() throws ICCException {
      constructDocument ();
      return contentDoc;
    }

    /**
     * Forces parsing first so callers see the same object state as the document getters.
     */
    public RosettaNetObject getRNetObject() throws ICCException {
       constructDocument ();
       return rnetObject;
    }

    /**
     *  This method is key to the operation of the implementation with the data from the
     *  message cracker. Different subclasses will provide different RequestAccessor
     *  implementations
     */
    protected XMLSAXRequestAccessor createRequestAccessor(MessageCracker msgCracker) {

       try {

          return new RosettaNetSAXRequestAccessor ((RosettaNetMessageCracker)msgCracker);

       } catch (SelnoliaException ce) {

         ce.printStackTrace();
         return null;
       }
    }

    /**
     * Returns a BizObjTable containing the business objects of the current RosettaNet request.
     *
     * @return a BizObjTable filled with the business objects of the request.
     * @throws com.selnolia.api.exception.ICCException
     */
    public  BizObjTable getRequestBizObjects()
        throws ICCException {

       // Parses the documents before the accessor reads business objects from them.
       constructDocument ();

       BizObjTable bot = null;
       try {

         bot = getRequestAccessor().getRequestBizObjects();
         // Attaches the session and this request so business objects can reach the caller's
         // context.
         bot.setSession(getSelnoliaSession());
         bot.setRequest(this);

       } catch (SelnoliaException ce) {
          throw new ICCException (ce);
       }

       return bot;
    }


    /**
     * This method is used to parse out the XMLMessage according to the RosettaNet
     * specifications.  All the information is stored in echo document for later
     * access.
     */
    protected Document constructDocument () throws ICCException {

        // Later calls reuse the documents from the first run; if that run failed, the fields stay
        // null and nothing is retried.
        if (ranConstructDocument) {
            return contentDoc;
        }

        ranConstructDocument = true;

        // ok, we have our RosettaNetObject, now cycle through it to retrieve the various Documents
        try {

            if (log.isDebugEnabled()) log.debug ("RNet: Unpacking RosettaNet protocol object...");
              if (log.isDebugEnabled()) log.debug ("RNet:       Protocol object version: " + rnetObject.getVersion());
              // Unpacks all three parts, so a failure in any one part leaves later fields unset.
              preambleDoc = rnetObject.getPreambleXMLMessage(null);
              headerDoc     = rnetObject.getHeaderXMLMessage (null);
              contentDoc    = rnetObject.getContentXMLMessage(null);

              if (log.isDebugEnabled()) log.debug ("RNet:       creating request accessor...");

        }
        catch (Exception e) {
         e.printStackTrace();
          throw new ICCException(e);
        }
        return contentDoc;
    }

    /**
     * This method is to determine if the RosettaNet message is a reply or not.
     * @returns Boolean
     */
    public boolean isReplyDocument() throws ICCException {
        constructDocument ();
        // Only the header document decides whether this is a reply.
        return isReplyDocument(headerDoc);
    }

    /**
     * This method is to determine if the RosettaNet message is a receipt or not.
     * @returns Boolean
     */
    public boolean isReceipt() throws ICCException {
        constructDocument ();
        // A receipt is recognised by the root element name of the content document.
        return isReceipt(contentDoc);
    }

    /**
     * This method is to determine if the RosettaNet message is a exception as an answer on an request.
     * @returns Boolean
     */
    public boolean isException() throws ICCException {
        constructDocument ();
        return isException(contentDoc);
    }

    private boolean isReplyDocument (Document doc) {

       String value = XMLUtils.getValue (doc, "GlobalDocumentFunctionCode");
       if (log.isDebugEnabled()) log.debug ("isReplyDocument=" + value);
       // A missing function code counts as not a reply.
       if (value == null)
           return false;

       return value.equals("Response");
    }

    private boolean isReceipt (Document doc) {

        Element root = doc.getDocumentElement();
        String value = root.getNodeName();
        if (value == null)
            return false;

        return value.equals("ReceiptAcknowledgement");
    }
    private boolean isException (Document doc) {

        Element root = doc.getDocumentElement();
        String value = root.getNodeName();
        if (value == null)
            return false;

        return value.equals("Exception");
    }

    protected void extractMessageType() throws ICCException {

        constructDocument ();

        try {

            // Needs parsed documents; accessor errors are rethrown as ICCException.
            currentData.m_messageType = getRequestAccessor().getMessageType();

        } catch (SelnoliaException ce) {
            throw new ICCException (ce);
        }
    }

    /**
     *   Extracts the InstanceIdentifier found under the inResponseTo element
     *   of the RosettaNet header document.
     */
    protected String extractInstanceIdentifier() throws ICCException {

       constructDocument ();

       // Throws NullPointerException when parsing left headerDoc null.
       Element root = headerDoc.getDocumentElement();

       // Returns null when inResponseTo is absent or appears more than once, depending on
       // XMLUtils.
       root = XMLUtils.getElementByName (root , "inResponseTo");

       String id = XMLUtils.getValue (root, "InstanceIdentifier");

       return id;
    }

   /**
    *  Returns the message category reported by the message cracker.
    */
   public String getMessageCategory () {

      return msgCracker.getMessageCategory();
   }

}
