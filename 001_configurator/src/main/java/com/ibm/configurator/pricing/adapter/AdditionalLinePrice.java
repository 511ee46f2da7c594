package com.ibm.configurator.pricing.adapter;

/**
 * AdditionalLinePrice interface instances are used to obtain or manage
 * the pricing information. New implementations of this
 * interface can be added to extend or change the default behavior.
 *  
 * @see PriceItem
 */

public interface AdditionalLinePrice {

    /**
     * Get the price type name.
     *
     * @return String price type name.
     */
    public String getPriceTypeName();

    /**
     * Set the price type name.
     *
     * @param priceTypeName
     */
    public void setPriceTypeName(String priceTypeName);

    /**
     * Get the price lock.
     *
     * @return boolean price lock.
     */
    public boolean isPriceLocked();

    /**
     * Set the price lock.
     *
     * @param priceLocked
     */
    public void setPriceLocked(boolean priceLocked);

    /**
     * Get the reccuring type.
     *
     * @return String reccuring type.
     */
    public String getReccurringType();

    /**
     * Set the reccuring type.
     *
     * @param reccurringType
     */
    public void setReccurringType(String reccurringType);

    /**
     * Get the price for information.
     *
     * @return boolean price for information.
     */
    public boolean isPriceForInfo();

    /**
     * Set the price for information
     *
     * @param priceForInfo
     */
    public void setPriceForInfo(boolean priceForInfo);

    /**
     * Get the additional line price.
     *
     * @return Double additional line price.
     */
    public Double getPrice();

    /**
     * Set the additional line price.
     *
     * @param price
     */
    public void setPrice(Double price);

    /**
     * Clonning an AdditionalLinePrice
     */
    public Object clone();
}
