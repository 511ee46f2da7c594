package com.selnolia.dcm.messaging;

import com.selnolia.api.msgService.MessageHeader;
import com.selnolia.api.msgService.MsgBuilderFactory;
import com.selnolia.api.xml.DispatchConfig;
import com.selnolia.api.xml.SAXDispatchHandler;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX cracker for Selnolia and dXML: it stops once the MessageHeader element has been built and
 * takes the version and type from it.
 */
public class SelnoliaSAXMessageCracker extends AbstractSAXMessageCracker {
    public static final String SELNOLIA_MESSAGE_FAMILY = "Selnolia";
    public static final String DXML_MESSAGE_FAMILY = "dXML";
    public static final String ROOT_TAG = "Root";

    public static final String MESSAGE_VERSION_TAG = "MessageVersion";
    public static final String MESSAGE_TYPE_TAG = "MessageType";

    private MessageHandler handler;

    protected boolean validate() throws MessagingException {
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

        if (SELNOLIA_MESSAGE_FAMILY.equalsIgnoreCase(rootTag)) {
            setMessageFamily(SELNOLIA_MESSAGE_FAMILY);
        } else if (DXML_MESSAGE_FAMILY.equalsIgnoreCase(rootTag)) {
            setMessageFamily(DXML_MESSAGE_FAMILY);
        } else {
            // Unlike the DOM cracker, an unknown root fails here rather than defaulting to
            // Selnolia.
            throw new MessagingException ("Unknown root element [" + rootTag + "]");
        }

        MessageHeader mh = handler.getMessageHeader();
        // Null when the parse ended before any MessageHeader element was completed.
        if (mh == null) throw new MessagingException("No MessageHeader to process");

        String version = mh.getMessageVersion();
        if (version == null) {
            throw new MessagingException ("Can't extract MessageVersion");
        }

        // Only the exact version "4.1" under a dXML root is rewritten, so the category becomes
        // "dXML_4.1.1".
        if ((DXML_MESSAGE_FAMILY.equalsIgnoreCase (rootTag)) &&
            (version.equalsIgnoreCase("4.1"))) {
            // dXML 4.1 is handled as 4.1.1
            version = "4.1.1";
        }
        setMessageVersion(version);

        String msgType = mh.getMessageType();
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
        private MessageHeader msgHeader;

        public MessageHandler() {
        }

        public void endDispatch (String handlerElementName, Object model) throws SAXException {
            super.endDispatch(handlerElementName, model);
            println("<<< RequestBuilder.endDispatch [" + handlerElementName + "]");

            // The model is the object built for MessageHeader by the builder class registered in
            // dispatchMap.
            if ("MessageHeader".equals (handlerElementName)) {
                // have parsed the MessageHeader - we are all done.
                msgHeader = (MessageHeader)model;
                // Stops the parse here; the base class catches this exception and rewinds the
                // stream for full processing.
                throw new HeaderParsedException();
            }
        }

        public void handleStartElement (String uri, String localName,
                                        String qname, Attributes atts) throws SAXException {
            if (rootElement == null) {
                // Only the first start element is recorded.
                rootElement = qname; // should be <Selnolia> or <dXML>
            }
        }

        public void handleEndElement(String uri, String localName, String qname) throws SAXException {
                                    // NO-OP
        }

        public Object getContentModel() {
            return this;
        }

        public HashMap getDispatchMap() {
            return dispatchMap;
        }

        public String getRootElement() { return rootElement; }
        public MessageHeader getMessageHeader() { return msgHeader; }
    }

    /**
     * Shared by all instances; it is filled once when the class loads and read by every handler.
     */
    private static HashMap dispatchMap = new HashMap();

    static {
        DispatchConfig dc;

        dc = new DispatchConfig ("MessageHeader",
                                 MsgBuilderFactory.getMessageHeaderBuilderClass());
        dispatchMap.put ("MessageHeader", dc);
    }

    public static void main (String [] args)
    {
        SelnoliaMessageCracker cmc = new SelnoliaMessageCracker();
    }
}
