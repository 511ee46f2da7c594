package com.selnolia.api.xml;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX content handler that builds one object, its content model, from what it reads. An element
 * named in its dispatch map is handed to a builder of its own: from the element's start to its end
 * the reader's events go to a new handler of the class the element's DispatchConfig names; then
 * this handler gets the reader back and endDispatch receives the element name and the builder's
 * content model. Other elements go to handleStartElement and handleEndElement; getText gives the
 * text read since the last start tag.
 */
public abstract class SAXDispatchHandler extends DefaultHandler {
    private static final Logger log = Logger.getLogger(SAXDispatchHandler.class);

    /**
     * Must be set on the top handler before parsing. Builders take it from their dispatcher.
     */
    private XMLReader m_parser;

    /** The handler that dispatched an element to this one, and that element; null at the top. */
    private SAXDispatchHandler m_dispatcher;

    private String m_dispatchedElement;

    /**
     * Elements begun but not yet ended by this handler. For a builder it returns to 0 at the end
     * of its dispatched element.
     */
    private int m_depth;

    private final StringBuilder m_text = new StringBuilder();

    public void setParser(XMLReader parser) {
        m_parser = parser;
    }

    public abstract void handleStartElement(String uri, String localName, String qName, Attributes atts)
        throws SAXException;

    public abstract void handleEndElement(String uri, String localName, String qName) throws SAXException;

    public abstract Object getContentModel();

    /** Element name = DispatchConfig; null or empty when this handler reads every element itself. */
    public abstract HashMap getDispatchMap();

    /** A builder has read the element it was handed; model is its content model. */
    public void endDispatch(String handlerElementName, Object model) throws SAXException {
    }

    public void println(String s) {
        if (log.isDebugEnabled()) {
            log.debug(s);
        }
    }

    protected String getText() {
        return m_text.toString().trim();
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        HashMap dispatchMap = getDispatchMap();
        // Looked up by qualified name, so a prefixed element must be mapped with its prefix.
        DispatchConfig config = dispatchMap == null ? null : (DispatchConfig) dispatchMap.get(qName);
        if (config == null) {
            begin(uri, localName, qName, atts);
            return;
        }
        SAXDispatchHandler builder = config.newHandler();
        builder.m_parser = m_parser;
        builder.m_dispatcher = this;
        builder.m_dispatchedElement = qName;
        // From here every event goes to the builder, which can dispatch further from its own map.
        m_parser.setContentHandler(builder);
        // The builder gets the dispatched element's start itself, as depth 1. This handler's depth
        // does not change.
        builder.begin(uri, localName, qName, atts);
    }

    private void begin(String uri, String localName, String qName, Attributes atts) throws SAXException {
        m_depth++;
        // Text is cleared at each start and after each end. For <a>x<b>y</b>z</a>, getText at the
        // end of a gives "z".
        m_text.setLength(0);
        handleStartElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        m_depth--;
        handleEndElement(uri, localName, qName);
        m_text.setLength(0);
        // A top handler has no dispatcher and never hands the reader back.
        if (m_depth == 0 && m_dispatcher != null) {
            // The reader goes back before endDispatch, so the next event already reaches the
            // dispatcher.
            m_parser.setContentHandler(m_dispatcher);
            m_dispatcher.endDispatch(m_dispatchedElement, getContentModel());
        }
    }

    public void characters(char[] ch, int start, int length) {
        // One text run may arrive in several calls, so the pieces are appended.
        m_text.append(ch, start, length);
    }
}
