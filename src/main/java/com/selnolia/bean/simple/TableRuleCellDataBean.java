/*
 * Holds an item picked in one constraint table entry, by key and path, and links it to that entry
 * by TableRuleColumnChildKey; it is the leaf of the table, row and entry chain.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * An item picked in a constraint table entry.
 */
public class TableRuleCellDataBean extends DataBean {
    public Long getItemKey() {
        return getLong("ItemKey");
    }

    public String getItemPath() {
        return getString("ItemPath");
    }

    public void setItemKey(Long value) {
        set("ItemKey", value);
    }

    public void setItemPath(String value) {
        set("ItemPath", value);
    }

    public void setTableRuleColumnChildKey(Long value) {
        set("TableRuleColumnChildKey", value);
    }
}
