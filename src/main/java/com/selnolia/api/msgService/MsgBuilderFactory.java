/*
 * Builds message objects from SAX events through SAXDispatchHandler subclasses. A RequestBuilder
 * fills one RequestMessage. Its dispatch map hands the MessageHeader and RemoteUser elements to
 * their own builders, and their finished models come back through endDispatch. Each element marked
 * type="BusinessObject" is rebuilt as a small DOM tree and turned into a data bean when its
 * outermost element ends. The header and user builders act only on end tags, copying the text of
 * each known element into their model.
 */
package com.selnolia.api.msgService;

import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.api.dataservices.XMLHelper;
import com.selnolia.api.xml.DispatchConfig;
import com.selnolia.api.xml.SAXDispatchHandler;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The SAX builders of the messages: a request builder reads a whole request message into a
 * RequestMessage, a MessageHeader builder reads a MessageHeader element.
 */
public class MsgBuilderFactory {
    /** A new builder whose content model is the RequestMessage it reads. */
    public static SAXDispatchHandler getRequestBuilder() {
        // Each call makes a new builder with its own empty RequestMessage, so one builder serves
        // one parse.
        return new RequestBuilder();
    }

    /** The class of the builders whose content model is the MessageHeader they read. */
    public static Class getMessageHeaderBuilderClass() {
        // Returned as a class, which is the form DispatchConfig takes in the request builder's
        // map.
        return MessageHeaderBuilder.class;
    }

    /**
     * Reads a request message: its MessageHeader and RemoteUser through their builders, and each
     * business object (an element with type="BusinessObject") into the data bean of its name.
     */
    static class RequestBuilder extends SAXDispatchHandler {
        /**
         * Shared by every RequestBuilder and filled once in the static block. It maps an element
         * name to its DispatchConfig.
         */
        private static final HashMap s_dispatchMap = new HashMap();

        static {
            s_dispatchMap.put("MessageHeader", new DispatchConfig("MessageHeader", MessageHeaderBuilder.class));
            s_dispatchMap.put("RemoteUser", new DispatchConfig("RemoteUser", RemoteUserBuilder.class));
        }

        private final RequestMessage m_message = new RequestMessage();

        /**
         * Created on the first business object and reused for every later one in the same parse.
         */
        private Document m_doc;

        /** The element of the business object being read, or null between business objects. */
        private Element m_current;

        public void handleStartElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
            // Outside a business object, only an element whose type attribute is exactly
            // BusinessObject starts one, and everything else is ignored. Inside one, every element
            // is copied, whatever its attributes.
            if (m_current == null && !"BusinessObject".equals(atts.getValue("type"))) {
                return;
            }
            if (m_doc == null) {
                try {
                    m_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                } catch (ParserConfigurationException e) {
                    throw new SAXException(e);
                }
            }
            // Only the element name is copied; attributes, including type itself, are not.
            Element element = m_doc.createElement(qName);
            // The first element of a business object has no parent, so it stays a detached root
            // until it ends.
            if (m_current != null) {
                m_current.appendChild(element);
            }
            m_current = element;
        }

        public void handleEndElement(String uri, String localName, String qName) throws SAXException {
            if (m_current == null) {
                return;
            }
            // Text is added only to an element that has no child yet. Text of an element that
            // already holds child elements is not kept.
            if (getText().length() > 0 && m_current.getFirstChild() == null) {
                m_current.appendChild(m_doc.createTextNode(getText()));
            }
            // While nested, a created element's parent is another created element. Only the root
            // has none, so reaching the root means the whole business object has ended.
            if (m_current.getParentNode() instanceof Element) {
                m_current = (Element) m_current.getParentNode();
                return;
            }
            try {
                // In RequestMessage, setDataBean appends, so several business objects are kept in
                // document order.
                m_message.setDataBean(XMLHelper.newBeanFromXML(m_current));
            } catch (DataServicesException e) {
                throw new SAXException(e);
            }
            // Back to scanning for the start of the next business object.
            m_current = null;
        }

        /**
         * Called when a dispatched child builder finishes. The type of the model tells which
         * header it read.
         */
        public void endDispatch(String handlerElementName, Object model) throws SAXException {
            if (model instanceof MessageHeader) {
                m_message.setMessageHeader((MessageHeader) model);
            } else if (model instanceof RemoteUser) {
                m_message.setRemoteUser((RemoteUser) model);
            }
        }

        public Object getContentModel() {
            return m_message;
        }

        public HashMap getDispatchMap() {
            // The dispatch entries are offered only between business objects. While one is open,
            // the map is null.
            return m_current == null ? s_dispatchMap : null;
        }
    }

    public static class MessageHeaderBuilder extends SAXDispatchHandler {
        private final MessageHeader m_header = new MessageHeader();

        /**
         * The three sender values end before their enclosing SystemCredentials element does, so
         * they are held here. The credentials object is built only at that closing tag.
         */
        private String m_senderID;

        private String m_senderName;

        private String m_senderAuthenticator;

        public void handleStartElement(String uri, String localName, String qName, Attributes atts) {
        }

        public void handleEndElement(String uri, String localName, String qName) {
            String text = getText();
            if ("MessageType".equals(qName)) {
                m_header.setMessageType(text);
            } else if ("MessageVersion".equals(qName)) {
                m_header.setMessageVersion(text);
            } else if ("MessageID".equals(qName)) {
                m_header.setMessageID(text);
            } else if ("SessionID".equals(qName)) {
                // An empty SessionID becomes null, matching a header that was built with no
                // session.
                m_header.setSessionID(text.length() == 0 ? null : text);
            } else if ("MessageTimeStamp".equals(qName)) {
                m_header.setMessageTimeStamp(text);
            } else if ("SessionKeepAlive".equals(qName)) {
                // parseBoolean gives true only for "true", ignoring case. Any other text,
                // including empty text, gives false.
                m_header.setSessionKeepAlive(Boolean.parseBoolean(text));
            } else if ("SenderID".equals(qName)) {
                m_senderID = text;
            } else if ("SenderName".equals(qName)) {
                m_senderName = text;
            } else if ("SenderAuthenticator".equals(qName)) {
                m_senderAuthenticator = text;
            } else if ("SystemCredentials".equals(qName)) {
                // A sender value that was not seen stays null, or keeps the value from an earlier
                // SystemCredentials read by the same builder.
                m_header.setSystemCredentials(new SystemCredentials(m_senderID, m_senderAuthenticator, m_senderName));
            }
        }

        public Object getContentModel() {
            return m_header;
        }

        public HashMap getDispatchMap() {
            return null;
        }
    }

    public static class RemoteUserBuilder extends SAXDispatchHandler {
        private final RemoteUser m_user = new RemoteUser();

        public void handleStartElement(String uri, String localName, String qName, Attributes atts) {
        }

        /**
         * Any other element name, including the closing RemoteUser tag, is ignored.
         */
        public void handleEndElement(String uri, String localName, String qName) {
            if ("UserLogin".equals(qName)) {
                m_user.setUserLogin(getText());
            } else if ("UserAuthenticator".equals(qName)) {
                m_user.setUserAuthenticator(getText());
            } else if ("UserLocale".equals(qName)) {
                m_user.setUserLocale(getText());
            }
        }

        public Object getContentModel() {
            return m_user;
        }

        public HashMap getDispatchMap() {
            return null;
        }
    }
}
