package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.PropertyValueBean;

/**
 * The value of a property on an item of a version (PropertyValue; a localizable value has one per
 * locale in PropertyValueAll). A value marked as a formula is computed by the configurator.
 */
public interface IBizPropValue {
    public Long getId();

    public int load(Long id) throws ICCException;

    /**
     * Looks up a value by item and property key instead of loading this one.
     */
    public IBizPropValue findPropValue(Long itemId, Long propertyId) throws ICCException;

    public void setPropertyValueBean(PropertyValueBean bean);

    public Long getItemKey();

    public void setItemKey(Long itemKey);

    public Long getPropertyId();

    public void setPropertyKey(Long propertyKey);

    public void setVersionKey(Long versionKey);

    /**
     * The text as stored in PropertyValue. getVal is what the configurator receives.
     */
    public String getValue();

    public void setValue(String value);

    public String getLocalizedValue() throws ICCException;

    /** The value as the configurator gets it: the localized one for a localizable value. */
    public String getVal() throws ICCException;

    public void setLocalizedValue(String value);

    /**
     * Boxed, so it may be null.
     */
    public Boolean getLocalizable();

    public void setLocalizable(Boolean localizable);

    /**
     * The formula flag is text, unlike the Boolean getLocalizable.
     */
    public String getIsFormula();

    public void setIsFormula(String isFormula);

    public int update() throws ICCException;

    public int remove() throws ICCException;

    public void toXML(StringBuffer outBuffer, int indent) throws ICCException;
}
