/*
 * Holds the header fields of a message as strings and writes them as a MessageHeader element. The
 * fields are set either through the constructors and setters when a message is built, or one by
 * one by the SAX header builder as each element ends when a message is read. appendTo then emits
 * them in a fixed order. SessionKeepAlive is added only when true, and SystemCredentials only when
 * set.
 */
package com.selnolia.api.msgService;

import com.selnolia.api.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The MessageHeader of a message: its type and version, its id and time stamp, the session it
 * belongs to and the sending system. SessionKeepAlive true asks that the session stay open after
 * the reply (the reply then carries its SessionID).
 */
public class MessageHeader {
    private String m_messageType;

    private String m_messageVersion;

    private String m_messageID;

    private String m_sessionID;

    private String m_messageTimeStamp;

    private boolean m_sessionKeepAlive;

    private SystemCredentials m_systemCredentials;

    /**
     * Used by the header builder. Every field starts out null, and the keep-alive flag starts
     * false.
     */
    public MessageHeader() {
    }

    /**
     * Leaves the session id null, as the no-argument constructor does.
     */
    public MessageHeader(String messageType, String messageVersion) {
        this(messageType, messageVersion, null);
    }

    public MessageHeader(String messageType, String messageVersion, String sessionID) {
        m_messageType = messageType;
        m_messageVersion = messageVersion;
        m_sessionID = sessionID;
    }

    public String getMessageType() {
        return m_messageType;
    }

    public void setMessageType(String messageType) {
        m_messageType = messageType;
    }

    public String getMessageVersion() {
        return m_messageVersion;
    }

    public void setMessageVersion(String messageVersion) {
        m_messageVersion = messageVersion;
    }

    public String getMessageID() {
        return m_messageID;
    }

    public void setMessageID(String messageID) {
        m_messageID = messageID;
    }

    public String getSessionID() {
        return m_sessionID;
    }

    public void setSessionID(String sessionID) {
        m_sessionID = sessionID;
    }

    public void setMessageTimeStamp(String messageTimeStamp) {
        m_messageTimeStamp = messageTimeStamp;
    }

    public boolean isSessionKeepAlive() {
        return m_sessionKeepAlive;
    }

    public void setSessionKeepAlive(boolean sessionKeepAlive) {
        m_sessionKeepAlive = sessionKeepAlive;
    }

    public void setSystemCredentials(SystemCredentials systemCredentials) {
        m_systemCredentials = systemCredentials;
    }

    /**
     * addTextElement is called for all five text fields in this order, whether they are null or
     * not. No value is checked here.
     */
    void appendTo(Document doc, Element parent) {
        Element header = XMLUtils.addTextElement(doc, parent, "MessageHeader", null);
        XMLUtils.addTextElement(doc, header, "MessageType", m_messageType);
        XMLUtils.addTextElement(doc, header, "MessageVersion", m_messageVersion);
        XMLUtils.addTextElement(doc, header, "MessageID", m_messageID);
        XMLUtils.addTextElement(doc, header, "SessionID", m_sessionID);
        XMLUtils.addTextElement(doc, header, "MessageTimeStamp", m_messageTimeStamp);
        // A false flag writes nothing. A reader that finds no SessionKeepAlive element therefore
        // keeps the default false.
        if (m_sessionKeepAlive) {
            XMLUtils.addTextElement(doc, header, "SessionKeepAlive", "true");
        }
        // The credentials are nested inside the header element, after MessageTimeStamp.
        if (m_systemCredentials != null) {
            m_systemCredentials.appendTo(doc, header);
        }
    }
}
