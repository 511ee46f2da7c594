package com.ibm.configurator.pricing.adapter.impl;

import com.ibm.configurator.pricing.adapter.AdditionalLinePrice;

/**
 * Represents a Default Additional Line Price.
 *
 */
public class DefaultAdditionalLinePrice
        implements AdditionalLinePrice, Cloneable {

	/**
	 * Unused by serialization because the class does not implement Serializable.
	 */
	private static final long serialVersionUID = 1L;
	private String priceTypeName = null;
    /**
     * Both flags default to false, so a freshly built instance is neither locked nor
     * informational.
     */
    private boolean priceLocked = false;
    private String reccurringType = null;
    private boolean priceForInfo = false;
    /**
     * Null means no price was set, which is distinct from a price of zero.
     */
    private Double price = null;

    /**
     * Get the price type name.
     *
     * @return String price type name.
     */
    public String getPriceTypeName() {
        return priceTypeName;
    }

    /**
     * Set the price type name.
     *
     * @param String priceTypeName.
     */
    public void setPriceTypeName(String priceTypeName) {
        this.priceTypeName = priceTypeName;
    }

    /**
     * Get the price lock.
     *
     * @return boolean price lock.
     */
    public boolean isPriceLocked() {
        return priceLocked;
    }

    /**
     * Set the price lock.
     *
     * @param boolean price lock.
     */
    public void setPriceLocked(boolean priceLocked) {
        this.priceLocked = priceLocked;
    }

    /**
     * Get the reccuring type.
     *
     * @return String reccuring type.
     */
    public String getReccurringType() {
        return reccurringType;
    }

    /**
     * Set the reccuring type.
     *
     * @param String reccuring type.
     */
    public void setReccurringType(String reccurringType) {
        this.reccurringType = reccurringType;
    }

    /**
     * Get the price for information.
     *
     * @return boolean price for information.
     */
    public boolean isPriceForInfo() {
        return priceForInfo;
    }

    /**
     * Set the price for information.
     *
     * @param boolean price for information.
     */
    public void setPriceForInfo(boolean priceForInfo) {
        this.priceForInfo = priceForInfo;
    }

    /**
     * Get the additional line price.
     *
     * @return Double additional line price.
     */
    public Double getPrice() {
        return price;
    }

    /**
     * Set the additional line price.
     *
     * @param Double additional line price.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Returns a shallow copy: the String and Double fields are shared, which is harmless only
     * because those types are immutable.
     */
    public Object clone() {
        Object cloneObj = null;

        try {
            // Cannot fail in practice, since the class implements Cloneable.
            cloneObj = super.clone();
        } catch (CloneNotSupportedException ex) {
            // If cloning did fail, the trace is printed and null is returned instead of throwing,
            // so callers would receive null.
            ex.printStackTrace();
        }
        return cloneObj;
    }
}
