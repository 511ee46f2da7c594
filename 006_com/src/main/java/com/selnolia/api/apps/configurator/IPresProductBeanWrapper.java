package com.selnolia.api.apps.configurator;

/**
 * An IPresProductBeanWrapper returns the lead time for a specified product.
 */
public interface IPresProductBeanWrapper
{    
    /**
     * Returns the lead time for this SKU only.
     */
    public double getLeadTime(String sku);
}
