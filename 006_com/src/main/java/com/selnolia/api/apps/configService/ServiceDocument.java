/*
 * Root of a ServiceNode tree that serialises itself either as XML text with a leading declaration
 * or as a new YFCDocument DOM.
 */
package com.selnolia.api.apps.configService;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.Serializable;

import org.w3c.dom.Element;

public class ServiceDocument extends ServiceNode implements Serializable {
    public ServiceDocument(String rootNode) {
        super(rootNode);
    }
    public ServiceDocument(YFCDocument doc) {
        // Wraps an existing document by passing its root element's tag name and the element itself
        // to ServiceNode.
        super(doc.getDocumentElement().getTagName(), doc.getDocumentElement());
    }
    @Override
    public void toXML(StringBuffer ret, int depth) {
        ret.append("<?xml version='1.0' encoding='UTF-8' ?>\n");
        super.toXML(ret, depth);
    }

    public YFCDocument toYFCDocument() {
        YFCDocument ret = null;
        ret = YFCDocument.createDocument();
        // The root element is created in the new document and attached first, and then
        // constructDocument fills in everything beneath it.
        Element rootNode = createDomNode(ret.getDocument());
        ret.getDocument().appendChild(rootNode);
        constructDocument(ret.getDocument(), rootNode);
        return ret;
    }
}
