package com.selnolia.api.messageType;

import com.selnolia.api.objmgr.OMWrapper;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The message types of the program, read from the message-type descriptor: a tree of MessageGroup
 * and MessageType elements, each with a name attribute, whose other child elements are their
 * properties (see MTPropertyType), e.g.
 * <pre>
 * &lt;MessageGroup name="CoreGroup"&gt;
 *   &lt;Entitlement&gt;*&lt;/Entitlement&gt;
 *   &lt;MessageType name="Ping"&gt;&lt;Controller&gt;com.selnolia.dcm.core.Ping&lt;/Controller&gt;&lt;/MessageType&gt;
 * &lt;/MessageGroup&gt;
 * </pre>
 * Properties not declared on a message type are taken from its groups.
 */
public class MessageTypeObjectFactory {
    private static final Logger log = Logger.getLogger(MessageTypeObjectFactory.class);

    private static final String MESSAGE_GROUP = "MessageGroup";

    private static final String MESSAGE_TYPE = "MessageType";

    private static final MessageTypeObjectFactory s_factory = new MessageTypeObjectFactory();

    /**
     * Concurrent, so lookups may run while load adds types.
     */
    private final Map<String, MessageType> m_messageTypes = new ConcurrentHashMap<String, MessageType>();

    public static MessageTypeObjectFactory getMessageTypeObjectFactory() {
        return s_factory;
    }

    /** Adds the message types of the descriptor at the given URL. */
    public void load(URL descriptor) throws MessageTypeException {
        // May be called more than once: types add up, and a later type of the same name replaces
        // the earlier one.
        Element root;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            InputStream in = descriptor.openStream();
            try {
                root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any read or parse failure ends here, with its cause kept.
            throw new MessageTypeException("Cannot read the message-type descriptor " + descriptor, e);
        }
        // The root element itself must be MessageGroup or MessageType, or readNode throws.
        readNode(root, null);
        log.info("Message types loaded from " + descriptor + ": " + m_messageTypes.size());
    }

    private void readNode(Element element, MessageGroup parent) throws MessageTypeException {
        String name = element.getAttribute("name");
        MTContentNode node;
        if (MESSAGE_TYPE.equals(element.getTagName())) {
            node = new MessageType(name, parent);
            // Registered before its children are read, so an error later in the descriptor leaves
            // the types read so far in place.
            m_messageTypes.put(name, (MessageType) node);
        } else if (MESSAGE_GROUP.equals(element.getTagName())) {
            node = new MessageGroup(name, parent);
        } else {
            throw new MessageTypeException("Unexpected element " + element.getTagName() + " in the message-type descriptor");
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element childElement = (Element) child;
            String tag = childElement.getTagName();
            // Only groups nest; a MessageGroup or MessageType inside a MessageType counts as a
            // property and fails as unknown.
            if (node instanceof MessageGroup && (MESSAGE_GROUP.equals(tag) || MESSAGE_TYPE.equals(tag))) {
                readNode(childElement, (MessageGroup) node);
            } else {
                // propertyType runs first, so an unknown tag throws before any factory is called.
                node.setProperty(propertyType(tag, node), createProperty(node, childElement));
            }
        }
    }

    private static MTPropertyType propertyType(String tag, MTContentNode node) throws MessageTypeException {
        MTPropertyType type = MTPropertyType.forName(tag);
        if (type == null) {
            throw new MessageTypeException("Unknown property " + tag + " in " + node);
        }
        return type;
    }

    private static MessageTypeProperty createProperty(MTContentNode node, Element element) throws MessageTypeException {
        if (MTPropertyType.BIZLET_MAPPING.getName().equals(element.getTagName())) {
            // The object map picks the class; it must implement BizletMapFactory or the cast
            // throws ClassCastException.
            BizletMapFactory factory = (BizletMapFactory) OMWrapper.getObject(BizletMapFactory.class);
            return factory.createMTProperty(node, element);
        }
        // Trimmed, so the descriptor's line breaks never reach class names or paths. An empty
        // element gives empty text, which getText treats as no mapping.
        return new PathMapping(node, element.getTextContent().trim());
    }

    /** The message type the id names; an unknown one is an error. */
    public MessageType getMessageType(AbstractObjectID id) throws MessageTypeException {
        MessageType messageType = getMessageType(id.getMessageType());
        if (messageType == null) {
            throw new MessageTypeException("Unknown message type: " + id.getMessageType());
        }
        return messageType;
    }

    /** The message type of that name, or null. */
    public MessageType getMessageType(String name) {
        // A null name gives null instead of the map's NullPointerException.
        return name == null ? null : m_messageTypes.get(name);
    }

    /**
     * A new instance of the class that the message type maps to for the id (its Controller or
     * BLC), or null when it has none.
     */
    public Object getObjectInstance(MessageType messageType, AbstractObjectID id) throws MessageTypeException {
        // Looked up through the groups, so a group's Controller serves each of its types.
        String className = getText(messageType, id.getPropertyType());
        if (className == null) {
            return null;
        }
        try {
            // The context class loader finds the web application's classes; each call makes a new
            // instance through the no-argument constructor.
            return Class.forName(className, true, Thread.currentThread().getContextClassLoader())
                .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // A missing class, no usable constructor, or a constructor that throws all end here.
            throw new MessageTypeException("Cannot create " + className + " for " + id, e);
        }
    }

    /** The text the message type maps to for the id, e.g. the path of its JSP. */
    public String getRawMapping(AbstractObjectID id) throws MessageTypeException {
        // Unlike getObjectInstance, an unknown message type and a missing or empty mapping both
        // throw.
        String mapping = getText(getMessageType(id), id.getPropertyType());
        if (mapping == null) {
            throw new MessageTypeException("No " + id.getPropertyType() + " for message type " + id.getMessageType());
        }
        return mapping;
    }

    /** The protocol (scheme) the message type must be reached with, or null if any will do. */
    public String getProtocol(String messageTypeName) {
        MessageType messageType = getMessageType(messageTypeName);
        return messageType == null ? null : getText(messageType, MTPropertyType.PROTOCOL);
    }

    public boolean requiresSecureConnection(String messageTypeName) {
        // Case-insensitive; http, any other value, or no Protocol gives false.
        return "https".equalsIgnoreCase(getProtocol(messageTypeName));
    }

    private static String getText(MessageType messageType, MTPropertyType type) {
        MessageTypeProperty property = messageType.lookUpProperty(type);
        if (property == null) {
            return null;
        }
        // An empty element on a type still hides its group's value, since lookUpProperty stops at
        // the first one; the result is then null.
        String text = property instanceof PathMapping ? ((PathMapping) property).getRawMapping() : null;
        return text == null || text.length() == 0 ? null : text;
    }
}
