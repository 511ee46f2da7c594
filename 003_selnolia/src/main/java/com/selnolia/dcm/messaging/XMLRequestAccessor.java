package com.selnolia.dcm.messaging;

import com.selnolia.api.exception.SelnoliaException;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dcm.core.BizObjTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Selnolia Internal XML Implementation of the RequestAccessor
 * interface.
 *
 *
 */
public class XMLRequestAccessor extends XMLAccessor  {

    String  m_authUser      = null;
    String  m_authPassword  = null;

   /**
    * Default Constructor
    */
    public XMLRequestAccessor() {
        super();
    }

    public XMLRequestAccessor(MessageCracker msgCracker) {
        super(msgCracker);
    }

   /**
    * Constructor for a message category
    */
    public XMLRequestAccessor(String msgCategory) {
      super(msgCategory);
     }

    /**
     * Constructor for a message category and message type
     */
    public XMLRequestAccessor(String msgCategory, String msgType) {
        super(msgCategory, msgType);
    }

    /**
     *    Constructor for a native document and message type
     */
    public XMLRequestAccessor(Document doc, String msgType) {
        super(doc, msgType);
    }

     /**
     *    Constructor for a document, message type and message category
     */
     public XMLRequestAccessor(Document doc, String msgType, String msgCategory) {
        super(doc, msgType, msgCategory);
    }

    public String getAuthUser() throws SelnoliaException
    {
        // this has to return null if does not exist, when converting to
        // native format, may have to enter a 'default' value

        if (m_authUser == null) {
            Document doc = getMessage();
            // Uses getElementByName here but getElement for the password, so the two may find
            // RemoteUser differently.
            Element e = XMLUtils.getElementByName(doc.getDocumentElement(), "RemoteUser");
            // Only a non-null result is cached; a missing value searches the document again on
            // each call.
            if (e != null)
                m_authUser = XMLUtils.getValue(e, "UserLogin");
        }
        return m_authUser;

    }

    public String getAuthPassword() throws SelnoliaException
    {

        if (m_authPassword == null) {
            Document doc = getMessage();
            Element e = XMLUtils.getElement(doc.getDocumentElement(), "RemoteUser");
            if (e != null) {
                m_authPassword = XMLUtils.getValue(e, "UserAuthenticator");
            }
        }
        return m_authPassword;
    }


    /**
     * Returns the business objects received in the request message
     */
    public BizObjTable getRequestBizObjects() throws SelnoliaException {
         // Same table as getRequestDatabeans, with no distributor session update because dstId is
         // null.
         return getBeans(null);
    }

    /**
     * Returns the business objects received in the request message
     */
    public BizObjTable getRequestDatabeans() throws SelnoliaException {
        return getBeans(null);
    }
}
