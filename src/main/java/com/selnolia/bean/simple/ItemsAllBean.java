/*
 * Reads and writes the name and description of one item in one locale, through DataBean's typed
 * get and set by property name; the item key and locale identify which locale row is meant.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * The row of an item in one locale.
 */
public class ItemsAllBean extends DataBean {
    /**
     * Item key and locale are write-only here, so set both before saving a new locale row.
     */
    public void setItemKey(Long value) {
        set("ItemKey", value);
    }

    public void setLocale(String value) {
        set("Locale", value);
    }

    public String getItemName() {
        return getString("ItemName");
    }

    public void setItemName(String value) {
        set("ItemName", value);
    }

    public String getItemDescription() {
        return getString("ItemDescription");
    }

    public void setItemDescription(String value) {
        set("ItemDescription", value);
    }
}
