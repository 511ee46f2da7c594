/*
 * Holds the value a property takes on an item in a model version, keyed by property value key and
 * linked to its property, version and item. The value is kept as text, and a Localizable flag
 * marks whether it is localized.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * The value of a property on an item of a version.
 */
public class PropertyValueBean extends DataBean {
    public String getValue() {
        return getString("Value");
    }

    /**
     * IsFormula is a String, not a Boolean like Localizable, so compare it as text.
     */
    public String getIsFormula() {
        return getString("IsFormula");
    }

    public void setIsFormula(String value) {
        set("IsFormula", value);
    }

    public Long getPropertyValueKey() {
        return getLong("PropertyValueKey");
    }

    public void setPropertyValueKey(Long value) {
        set("PropertyValueKey", value);
    }

    public Long getVersionKey() {
        return getLong("VersionKey");
    }

    public void setVersionKey(Long value) {
        set("VersionKey", value);
    }

    public Long getItemKey() {
        return getLong("ItemKey");
    }

    public void setItemKey(Long value) {
        set("ItemKey", value);
    }

    public Long getPropertyKey() {
        return getLong("PropertyKey");
    }

    public void setPropertyKey(Long value) {
        set("PropertyKey", value);
    }

    public void setValue(String value) {
        set("Value", value);
    }

    public Boolean getLocalizable() {
        return getBoolean("Localizable");
    }

    public void setLocalizable(Boolean value) {
        set("Localizable", value);
    }
}
