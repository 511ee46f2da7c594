/*
 * Stand-in for the XML element class of the order-management platform that hosts the configurator
 * (the host program is not available here): a thin wrapper over org.w3c.dom.Element.
 */
package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.util.YFCException;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class YFCElement {
    private final Element m_elem;

    YFCElement(Element elem) {
        m_elem = elem;
    }

    /** The DOM element this one wraps. */
    public Element getDOMElement() {
        return m_elem;
    }

    public String getAttribute(String name) {
        return m_elem.hasAttribute(name) ? m_elem.getAttribute(name) : null;
    }

    public void setAttribute(String name, String value) {
        m_elem.setAttribute(name, value);
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        String v = getAttribute(name);
        return v == null ? defaultValue : v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true");
    }

    public Map getAttributes() {
        Map ret = new LinkedHashMap();
        NamedNodeMap attrs = m_elem.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            ret.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        return ret;
    }

    public String getNodeName() {
        return m_elem.getNodeName();
    }

    public String getTagName() {
        return m_elem.getTagName();
    }

    /** A new element of that name, appended to this one. */
    public YFCElement createChild(String name) {
        return appendChild(new YFCElement(m_elem.getOwnerDocument().createElement(name)));
    }

    /** The date as yyyy-MM-dd. */
    public void setDateAttribute(String name, YDate date) {
        setAttribute(name, date.getString());
    }

    /** The date and time as yyyy-MM-dd'T'HH:mm:ss. */
    public void setDateTimeAttribute(String name, YDate date) {
        setAttribute(name, new SimpleDateFormat(YDate.DATE_TIME_FORMAT).format(date));
    }

    public YFCElement appendChild(YFCElement child) {
        m_elem.appendChild(child.m_elem);
        return child;
    }

    public YFCElement getFirstChildElement() {
        return next(m_elem.getFirstChild());
    }

    public YFCElement getNextSiblingElement() {
        return next(m_elem.getNextSibling());
    }

    private static YFCElement next(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return n == null ? null : new YFCElement((Element) n);
    }

    public YFCIterable<YFCElement> getChildren() {
        return getChildren(null);
    }

    public YFCIterable<YFCElement> getChildren(String name) {
        final List<YFCElement> list = new ArrayList<YFCElement>();
        for (YFCElement c = getFirstChildElement(); c != null; c = c.getNextSiblingElement()) {
            if (name == null || name.equals(c.getNodeName())) {
                list.add(c);
            }
        }
        final Iterator<YFCElement> it = list.iterator();
        return new YFCIterable<YFCElement>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public YFCElement next() {
                return it.next();
            }

            public Iterator<YFCElement> iterator() {
                return this;
            }
        };
    }

    /** The element as XML text. */
    public String getString() {
        return toString();
    }

    public String toString() {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(m_elem), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new YFCException(e);
        }
    }
}
