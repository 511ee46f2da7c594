package com.selnolia.api.appservices.configuredItem;

import com.selnolia.api.appservices.rulesEngine.IProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of a bill of materials, with the lines below it.
 */
public interface ILineItem {
    public String getName();

    public void setName(String name);

    /** The names from the top line down to this one, joined by dots. */
    public String getFullName();

    public String getSku();

    public void setSku(String sku);

    public String getUOM();

    public void setUOM(String uom);

    public String getDescription();

    public void setDescription(String description);

    public int getQuantity();

    public void setQuantity(int quantity);

    /**
     * BigDecimal here, while the container's total is a double.
     */
    public BigDecimal getPrice();

    public void setPrice(BigDecimal price);

    public String getItemId();

    public void setItemId(String itemId);

    public Long getItemKey();

    public void setItemKey(Long itemKey);

    public String getValue();

    public void setValue(String value);

    public String getCommerceItemKey();

    public void setCommerceItemKey(String key);

    public boolean getIsPriceLocked();

    /**
     * Sets a lock that is known; use setPriceLockedFlag(null) to record that it is unknown.
     */
    public void setIsPriceLocked(boolean locked);

    /** Null when the lock is not known. */
    public void setPriceLockedFlag(Boolean locked);

    public boolean getIsRulePicked();

    public void setIsRulePicked(boolean rulePicked);

    public boolean getIsVisible();

    public void setIsVisible(boolean visible);

    /**
     * A double, so lead times may be fractional.
     */
    public double getLeadTime();

    public void setLeadTime(double leadTime);

    public List getProperties();

    public void setProperties(List properties);

    /** Sets the property of the given name (a path may lead its name) to the value. */
    public void set(String name, Object value);

    /**
     * Kept apart from getProperties and typed as IProperty.
     */
    public List<IProperty> getExternalInputProperties();

    public void setExternalInputProperties(List<IProperty> properties);

    public List getAuxilaryPrices();

    public void setAuxilaryPrices(List prices);

    public List getAdditionalLinePrices();

    public void setAdditionalLinePrices(List prices);

    public void addLineItem(ILineItem item);

    /**
     * The lines added below this one by addLineItem.
     */
    public ArrayList getLineItems();

    public ILineItem getParent();

    public void setParent(ILineItem parent);

    /**
     * Returns Object; callers cast the copy back to ILineItem.
     */
    public Object clone();
}
