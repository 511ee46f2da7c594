/*
 * Identifies Sync messages by reading only the start of the XML with SAX. getSAXDispatchHandler
 * lazily creates one MessageHandler per cracker. That handler records the first element's name as
 * the root. When it reaches Sync_Header it derives the message type from the EventCategory
 * attribute and throws to stop parsing. extract relies on that handler having been created and
 * run. It accepts only a "Sync_Event" root (case-insensitive) and then sets family "Sync", version
 * "1.0" and the derived type.
 */
package com.selnolia.dcm.messaging;

import com.selnolia.api.xml.SAXDispatchHandler;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SyncSAXMessageCracker extends AbstractSAXMessageCracker {

    public static final String SYNC_MESSAGE_FAMILY = "Sync";

    public static final String SYNC_MESSAGE_VERSION = "1.0";

    public static final String ROOT_TAG = "Sync_Event";

    public static final String HEADER_TAG = "Sync_Header";

    public static final String MSGTYPE_SUFFIX = "SyncRequest";

    private MessageHandler handler;

    /**
     * Always accepts the message.
     */
    protected boolean validate() throws MessagingException {
        return true;
    }

    protected void extract() throws MessagingException {
        // The handler is null when getSAXDispatchHandler was never called.
        if (handler == null) {
            throw new MessagingException("No Content Handler");
        }

        String rootTag = handler.getRootElement();
        if (rootTag == null) {
            throw new MessagingException("Root element is NULL");
        }
        // The root check ignores case, while the header match in the handler is exact.
        if (ROOT_TAG.equalsIgnoreCase(rootTag)) {
            setMessageFamily(SYNC_MESSAGE_FAMILY);
            String version = SYNC_MESSAGE_VERSION;
            setMessageVersion(version);
            String msgType = handler.getMsgType();
            if (msgType == null) {
                // Reached when Sync_Header was never seen or had no EventCategory attribute.
                throw new MessagingException("Can't extract MessageType");
            }
            setMessageType(msgType);

        } else {
            throw new MessagingException("Unknown root element [" + rootTag
                    + "]");
        }
    }

    protected SAXDispatchHandler getSAXDispatchHandler() {
        if (handler == null) {
            handler = new MessageHandler();
        }
        return handler;
    }

    class MessageHandler extends SAXDispatchHandler {

        private String rootElement = null;

        private String msgType = null;

        private String msgVersion = null;

        public MessageHandler() {
            super();
        }

        public void handleStartElement(String uri, String localName,
                String qName, Attributes atts) throws SAXException {
            // The first element seen becomes the root. Later elements are examined only for the
            // header tag.
            if (rootElement == null) {
                rootElement = qName;
            } else if (HEADER_TAG.compareTo(qName) == 0) {
                String eventCategory = atts.getValue("EventCategory");
                String eventType = atts.getValue("Mod_Type");

                if (eventCategory != null) {
                    // For example, EventCategory "Order" gives "OrderSyncRequest". Without the
                    // attribute, msgType stays null.
                    msgType = eventCategory + MSGTYPE_SUFFIX;
                }

                // The header has been read; stop parsing the rest of the message.
                throw new HeaderParsedException();
            }
        }

        public void handleEndElement(String uri, String localName, String qName)
                throws SAXException {
        }

        public Object getContentModel() {
            return this;
        }

        public HashMap getDispatchMap() {
            return null;
        }

        public String getRootElement() {
            return rootElement;
        }

        public String getMsgType() {
            return msgType;
        }

        public String getMsgVersion() {
            return msgVersion;
        }
    }
}
