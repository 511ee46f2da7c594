/*
 * Reads a locale's name and the name shown for it from DataBean's stored values; the class
 * declares getters only.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A locale models are translated for.
 */
public class LocaleNameDataBean extends DataBean {
    public String getLocaleName() {
        return getString("LocaleName");
    }

    public String getDisplayName() {
        return getString("DisplayName");
    }
}
