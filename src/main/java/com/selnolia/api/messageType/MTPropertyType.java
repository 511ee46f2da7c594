package com.selnolia.api.messageType;

/**
 * The kinds of property a message type can have; each is written in the message-type descriptor
 * as a child element of that name.
 */
public class MTPropertyType {
    /** Class of the Controller that DispatchServlet runs. */
    public static final MTPropertyType CONTROLLER = new MTPropertyType("Controller");

    /** Class of the ApplicationObject (BLC) that runAppObj runs. */
    public static final MTPropertyType BLC = new MTPropertyType("BLC");

    /** Path of the JSP the message type forwards to. */
    public static final MTPropertyType JSP_MAPPING = new MTPropertyType("JSPMapping");

    /** pkg.Bizlet.operation, read by the BizletMapFactory of the object map. */
    public static final MTPropertyType BIZLET_MAPPING = new MTPropertyType("BizletMapping");

    /** http or https: the scheme the message type must be reached with. */
    public static final MTPropertyType PROTOCOL = new MTPropertyType("Protocol");

    /** Comma-separated role names entitled to the message type, or * for everyone. */
    public static final MTPropertyType ENTITLEMENT = new MTPropertyType("Entitlement");

    /**
     * forName searches only this array, so a new constant left out of it is rejected as an unknown
     * property.
     */
    private static final MTPropertyType[] ALL = {CONTROLLER, BLC, JSP_MAPPING, BIZLET_MAPPING, PROTOCOL, ENTITLEMENT};

    private final String m_name;

    /**
     * Private, so these six constants are the only instances; comparing by identity, as the
     * HashMap keys do, is exact.
     */
    private MTPropertyType(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    /** The property type written as the given element name, or null. */
    public static MTPropertyType forName(String name) {
        for (MTPropertyType type : ALL) {
            // Case-sensitive: the element name must match exactly.
            if (type.m_name.equals(name)) {
                return type;
            }
        }
        return null;
    }

    public String toString() {
        return m_name;
    }
}
