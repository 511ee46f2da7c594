/*
 * A serializable, cloneable holder for one extra price of a line item: its type name, amount,
 * recurring type, and the locked and for-information flags.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;

import java.io.Serializable;

/**
 * An additional price of a line item.
 */
public class AdditionalLinePrice implements IAdditionalLinePrice, Serializable, Cloneable {
    /**
     * The fields start null or false until they are set; ConfiguredItem.parseLine() fills the
     * name, price and lock from XML.
     */
    private String m_priceTypeName = null;

    private boolean m_priceLocked = false;

    private String m_reccurringType = null;

    private boolean m_priceForInfo = false;

    private Double m_price = null;

    public String getPriceTypeName() {
        return m_priceTypeName;
    }

    public void setPriceTypeName(String priceTypeName) {
        m_priceTypeName = priceTypeName;
    }

    public boolean isPriceLocked() {
        return m_priceLocked;
    }

    public void setPriceLocked(boolean priceLocked) {
        m_priceLocked = priceLocked;
    }

    public String getReccurringType() {
        return m_reccurringType;
    }

    public void setReccurringType(String reccurringType) {
        m_reccurringType = reccurringType;
    }

    public boolean isPriceForInfo() {
        return m_priceForInfo;
    }

    public void setPriceForInfo(boolean priceForInfo) {
        m_priceForInfo = priceForInfo;
    }

    public Double getPrice() {
        return m_price;
    }

    public void setPrice(Double price) {
        m_price = price;
    }

    /**
     * Object.clone() copies field by field, and the String and Double fields are immutable, so the
     * copy and the original share nothing that can change. The catch cannot fire because the class
     * implements Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
