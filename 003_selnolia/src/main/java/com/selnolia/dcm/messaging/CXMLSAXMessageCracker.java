package com.selnolia.dcm.messaging;

import com.selnolia.api.xml.SAXDispatchHandler;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX cracker for cXML: it records the root tag and the first element inside Request, then stops
 * parsing.
 */
public class CXMLSAXMessageCracker extends AbstractSAXMessageCracker {
    public static final String CXML_MESSAGE_FAMILY = "cXML";
    public static final String ROOT_TAG = "cXML";
    public static final String REQUEST_TAG = "Request";

    public static final String MESSAGE_VERSION_TAG = "MessageVersion";
    public static final String MESSAGE_TYPE_TAG = "MessageType";

    private MessageHandler handler;

    protected boolean validate() throws MessagingException {
        // Always true; the checks happen in extract() instead, which throws on a bad root or a
        // missing type.
        return true;
    }

    /**
       Return the tag that contains the message family information.
       Subclasses (such as config parsers) should override to implement their own messageFamily tags
    */
    String getMessageFamilyTag() { return ROOT_TAG; }
    String getMessageVersionTag() { return MESSAGE_VERSION_TAG; }
    String getMessageTypeTag() { return MESSAGE_TYPE_TAG; }

    /**
        Subclasses override this method to extract the relevant information out of the message and set it into
       the object. Also may be used for validation if needed.
       @throws MessagingException
    */
    protected void extract() throws MessagingException {
        if (handler == null) throw new MessagingException("No Content Handler");

        String rootTag = handler.getRootElement();
        if (rootTag == null) throw new MessagingException("Invalid root element");

        // Any root other than cXML (case-insensitive) is rejected here, unlike the DOM cracker,
        // which simply skips extraction.
        if (CXML_MESSAGE_FAMILY.equalsIgnoreCase(rootTag)) {
            setMessageFamily(CXML_MESSAGE_FAMILY);
        } else {
            throw new MessagingException ("Invalid root element for cXML message");
        }

        String version = "1.1";
        setMessageVersion(version);

        String msgType = handler.getMsgType();
        if (msgType == null) {
            throw new MessagingException ("Can't extract MessageType");
        }

        setMessageType(msgType);
    }

    protected SAXDispatchHandler getSAXDispatchHandler() {
        if (handler == null) handler = new MessageHandler();
        return handler;
    }

    class MessageHandler extends SAXDispatchHandler {
        private String rootElement;
        private String msgType;
        private String msgVersion;
        /**
         * Set when the Request start tag is seen, so that the next start element is taken as the
         * message type.
         */
        private boolean nextIsMsgType = false;

        public MessageHandler() {
        }

        public void endDispatch (String handlerElementName, Object model) throws SAXException {
            super.endDispatch(handlerElementName, model);
        }

        /**
           cXML message processing is done by a flat dispatcher - we interrogate the
           incoming message regardless of how it is constructed.
        */
        public void handleStartElement (String uri, String localName,
                                        String qname, Attributes atts) throws SAXException {
            // The first start element seen is taken as the root, whatever its name.
            if (rootElement == null) {
                rootElement = qname; // should be <cXML>
            } else {
                if (nextIsMsgType) {
                    // ok - this is the child of <request> that carries
                    // the Message Type.
                    msgType = qname;
                    nextIsMsgType = false;

                    // Abort the parse as soon as the type is known; the base class catches this
                    // exception as normal completion.
                    throw new HeaderParsedException();

                } else if (REQUEST_TAG.compareTo(qname) == 0) {
                    // have entered the request tag
                    nextIsMsgType = true;
                }
            }
        }

        public void handleEndElement(String uri, String localName, String qname) throws SAXException {
            // NO-OP
        }

        public Object getContentModel() {
            return this;
        }

        public HashMap getDispatchMap() {
            // With no dispatch map, every element reaches handleStartElement.
            return null;
        }

        public String getRootElement() { return rootElement; }
        public String getMsgType() { return msgType; }
        public String getMsgVersion() { return msgVersion; }
    }
}
