package com.selnolia.bean.simple;

import com.selnolia.api.xml.XMLUtils;
import com.selnolia.dataservices.DataBean;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A request from a browser as a business object: SelnoliaRequest (MultiPartRequest for an upload)
 * writes its parameters as the AttributeList of an HttpRequest element, a Name and a Value per
 * Attribute, and XMLRequestAccessor turns that element into this bean.
 */
public class HttpRequestBean extends DataBean {
    /** The value of the request parameter of that name, or null. */
    public String getAttribute(String name) {
        return getString(name);
    }

    /**
     * Only element children count, so whitespace text between Attribute elements is skipped. An
     * empty list sets nothing.
     */
    public void setAttributeList(Element attributeList) {
        for (Node attribute = attributeList.getFirstChild(); attribute != null; attribute = attribute.getNextSibling()) {
            if (attribute.getNodeType() == Node.ELEMENT_NODE) {
                set(XMLUtils.getValue(attribute, "Name"), XMLUtils.getValue(attribute, "Value"));
            }
        }
    }
}
