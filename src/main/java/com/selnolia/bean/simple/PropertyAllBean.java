/*
 * Writes the default value of one property definition in one locale, selected by property key and
 * locale, and reads that value back through DataBean.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * The row of a property definition in one locale.
 */
public class PropertyAllBean extends DataBean {
    public void setPropertyKey(Long value) {
        set("PropertyKey", value);
    }

    public void setLocale(String value) {
        set("Locale", value);
    }

    public String getDefaultValue() {
        return getString("DefaultValue");
    }

    public void setDefaultValue(String value) {
        set("DefaultValue", value);
    }
}
