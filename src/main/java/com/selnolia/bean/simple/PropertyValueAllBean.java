/*
 * Writes and reads the localized default value of one property value in one locale; the property
 * value key and the locale together select the row.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * The localized value of a property value in one locale.
 */
public class PropertyValueAllBean extends DataBean {
    public String getLocalizedDefaultValue() {
        return getString("LocalizedDefaultValue");
    }

    public void setPropertyValueKey(Long value) {
        set("PropertyValueKey", value);
    }

    public void setLocale(String value) {
        set("Locale", value);
    }

    public void setLocalizedDefaultValue(String value) {
        set("LocalizedDefaultValue", value);
    }
}
