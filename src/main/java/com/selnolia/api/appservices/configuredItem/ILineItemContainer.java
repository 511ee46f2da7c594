package com.selnolia.api.appservices.configuredItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * A bill of materials: the line item of the model with the lines below it, and its messages.
 */
public interface ILineItemContainer {
    public String getModelName();

    public void setModelName(String name);

    public String getVersionNumber();

    public void setVersionNumber(String version);

    public boolean getHasErrors();

    public void setHasErrors(boolean hasErrors);

    public boolean getIsContainerOnly();

    public void setIsContainerOnly(boolean containerOnly);

    /**
     * Adds a top-level line; the first one added is the major line.
     */
    public void addLineItem(ILineItem item);

    /** The first top-level line, the model's. */
    public ILineItem getMajorLineItem();

    /** Every line, parents before their children. */
    public ArrayList getAllLineItems();

    /** Every line by its full name. */
    public Map getLineItemMap();

    /**
     * Every line with that SKU, as one SKU may appear more than once.
     */
    public ArrayList findLineItems(String sku);

    public void addMessage(IMessage message);

    public ArrayList getMessages();

    /**
     * A double, though line prices are BigDecimal.
     */
    public double getTotalPrice();

    public double getLeadTime();

    /** Drops the lines that hold nothing: no quantity and no lines below them. */
    public void compress();

    public void dumpBom();
}
