package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A column of a constraint table: the option class it constrains.
 */
public class TableRuleColumnBean extends DataBean {
    public Long getItemKey() {
        return getLong("ItemKey");
    }

    public String getItemPath() {
        return getString("ItemPath");
    }

    /**
     * The option class this column constrains.
     */
    public void setItemKey(Long value) {
        set("ItemKey", value);
    }

    public void setItemPath(String value) {
        set("ItemPath", value);
    }

    /**
     * Links the column to its constraint table by that table's key.
     */
    public void setTableRuleKey(Long value) {
        set("TableRuleKey", value);
    }
}
