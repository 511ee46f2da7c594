package com.selnolia.apps.pricingMgr;

import com.selnolia.api.apps.pricingMgr.IPriceTypeHelper;

import java.util.ArrayList;

/**
 * Stand-in for the host platform's price types: it defines none, so translated models carry an
 * empty list of price types.
 */
public class PriceTypeHelper implements IPriceTypeHelper {
    public ArrayList getPriceTypePropertyNames() {
        return new ArrayList();
    }
}
