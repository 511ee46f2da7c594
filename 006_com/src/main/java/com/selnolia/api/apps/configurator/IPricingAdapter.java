package com.selnolia.api.apps.configurator;

import com.pelmevel.yfc.date.YTimestamp;

import java.util.ArrayList;

public interface IPricingAdapter
{
    /**
     * Queues one line; nothing is priced until checkPrices runs.
     */
    void addLineItem(String path, String sku, int quantity, String uom);

    /**
     * Check to see whether the added line items are entitled
     * and/or have prices specified.
     *
     * @param checkDate the date for which prices and entitlements are checked.
     *
     * @param ignoreEntitlements whether customer entitlements are ignored.
     */
    public ArrayList<IPriceItem> checkPrices(YTimestamp checkDate, boolean ignoreEntitlements);


    /**
     * Returns the number of IPriceItems that have been added to
     * the current pricing initiativeDescriptor.
     */
    public int size();
}
