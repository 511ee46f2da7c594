/*
 * Stand-in for the configurator utilities of the order-management platform that hosts the
 * configurator (the host program is not available here): a bill of materials as an XML document,
 * written by the configured item module of the object map.
 */
package com.pelmevel.yic.util;

import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.objmgr.OMWrapper;
import com.pelmevel.yfc.dom.YFCDocument;

public class YICUtils {
    public static YFCDocument convertLineItemContainerToXML(ILineItemContainer container) throws ConfiguredItemException {
        IConfiguredItem configuredItem = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
        return YFCDocument.getDocumentFor(configuredItem.toXML(container, "UTF-8"));
    }
}
