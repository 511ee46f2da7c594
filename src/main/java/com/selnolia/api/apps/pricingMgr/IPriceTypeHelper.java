package com.selnolia.api.apps.pricingMgr;

import java.util.ArrayList;

/**
 * The price types defined for the storefront.
 */
public interface IPriceTypeHelper {
    /** The names of the properties that hold an item's price of each type. */
    public ArrayList getPriceTypePropertyNames();
}
