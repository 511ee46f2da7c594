package com.selnolia.api.xml;

import org.xml.sax.SAXException;

/**
 * An entry of a SAXDispatchHandler's dispatch map: the element and the class of the
 * SAXDispatchHandler that builds an object from it.
 */
public class DispatchConfig {
    private final String m_elementName;

    private final Class m_builderClass;

    public DispatchConfig(String elementName, Class builderClass) {
        m_elementName = elementName;
        // builderClass must be a SAXDispatchHandler with an accessible no-argument constructor.
        // This is only checked when newHandler runs.
        m_builderClass = builderClass;
    }

    /** A new builder for one occurrence of the element. */
    SAXDispatchHandler newHandler() throws SAXException {
        try {
            // A new builder for each occurrence, so no state carries from one element to the next.
            return (SAXDispatchHandler) m_builderClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SAXException("Cannot create the builder of " + m_elementName, e);
        }
    }
}
