/*
 * Holds the sender id, authenticator and name of the sending system, and writes them as a
 * SystemCredentials element inside the MessageHeader. The constructor takes id, authenticator and
 * name in that order. The children are written as SenderID, SenderName, SenderAuthenticator, and
 * the header builder reads each by name, in any order.
 */
package com.selnolia.api.msgService;

import com.selnolia.api.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The sending system of a message, in its MessageHeader.
 */
public class SystemCredentials {
    private String m_senderID;

    private String m_senderAuthenticator;

    private String m_senderName;

    public SystemCredentials(String senderID, String senderAuthenticator, String senderName) {
        m_senderID = senderID;
        m_senderAuthenticator = senderAuthenticator;
        m_senderName = senderName;
    }

    void appendTo(Document doc, Element parent) {
        Element credentials = XMLUtils.addTextElement(doc, parent, "SystemCredentials", null);
        XMLUtils.addTextElement(doc, credentials, "SenderID", m_senderID);
        XMLUtils.addTextElement(doc, credentials, "SenderName", m_senderName);
        XMLUtils.addTextElement(doc, credentials, "SenderAuthenticator", m_senderAuthenticator);
    }
}
