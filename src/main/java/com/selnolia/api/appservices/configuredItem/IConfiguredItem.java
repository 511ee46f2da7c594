package com.selnolia.api.appservices.configuredItem;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Reads and writes a bill of materials (a line item container) as XML.
 */
public interface IConfiguredItem {
    public ILineItemContainer parse(String xml) throws ConfiguredItemException;

    public ILineItemContainer parse(YFCElement xml) throws ConfiguredItemException;

    /**
     * The XML text in the given encoding.
     */
    public String toXML(ILineItemContainer container, String encoding) throws ConfiguredItemException;

    /**
     * Only builds the comparator; call compare() on it for the differences.
     */
    public IBomComparator buildComparison(ILineItemContainer original, ILineItemContainer changed);
}
