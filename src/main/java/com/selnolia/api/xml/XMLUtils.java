package com.selnolia.api.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML helpers.
 */
public class XMLUtils {
    /** Adds to the parent a child element of that name holding the text. */
    public static Element addTextElement(Document doc, Element parent, String name, String text) {
        Element element = doc.createElement(name);
        // Null text gives an empty element.
        if (text != null) {
            element.appendChild(doc.createTextNode(text));
        }
        parent.appendChild(element);
        return element;
    }

    /** The text of the element, trimmed. */
    public static String getElementText(Element element) {
        // getTextContent joins the text of all descendants, not only direct text.
        return element.getTextContent().trim();
    }

    /** The first child element of that name, or null. */
    public static Element getElement(Element parent, String name) {
        // Direct children only, compared by qualified tag name.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(((Element) child).getTagName())) {
                return (Element) child;
            }
        }
        return null;
    }

    /** The first element of that name below the given one, at any depth, or null. */
    public static Element getElementByName(Element parent, String name) {
        // Document order is depth-first, so in <p><a><x/></a><x/></p> the nested x is found before
        // the shallower one.
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    /** The text of the first element of that name below the node (a document or element), or null. */
    public static String getValue(Node node, String name) {
        // Any node other than a Document or Element throws ClassCastException.
        NodeList list = node instanceof Document ? ((Document) node).getElementsByTagName(name)
            : ((Element) node).getElementsByTagName(name);
        return list.getLength() == 0 ? null : getElementText((Element) list.item(0));
    }

    /** The elements below the given one, in document order, whose attribute has that value. */
    public static List searchDescendantsAllByAttribute(Element parent, String attribute, String value) {
        List found = new ArrayList();
        // "*" matches every descendant but not the parent itself.
        NodeList list = parent.getElementsByTagName("*");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            // getAttribute gives "" for an absent attribute, so value "" also matches elements
            // without it. A null value throws.
            if (value.equals(element.getAttribute(attribute))) {
                found.add(element);
            }
        }
        return found;
    }

    /** The text escaped for an attribute value (quotes too), which also serves element text. */
    public static String escapeXML(String text) {
        // Escapes quotes as well.
        return escapeXML(text, true);
    }

    /**
     * The text with &amp;, &lt; and &gt; escaped, and with the quotes too when it goes into an
     * attribute value.
     */
    public static String escapeXML(String text, boolean attribute) {
        // Each character is visited once, so nothing is escaped twice: a<b & 'c' becomes a&lt;b
        // &amp; &apos;c&apos;.
        StringBuilder ret = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '&') {
                ret.append("&amp;");
            } else if (ch == '<') {
                ret.append("&lt;");
            } else if (ch == '>') {
                ret.append("&gt;");
            } else if (attribute && ch == '"') {
                ret.append("&quot;");
            } else if (attribute && ch == '\'') {
                ret.append("&apos;");
            } else {
                ret.append(ch);
            }
        }
        return ret.toString();
    }
}
