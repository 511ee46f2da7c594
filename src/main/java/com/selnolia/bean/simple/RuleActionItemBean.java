/*
 * Ties an item, named by its path, to a rule action through ActionKey, with minimum, maximum and
 * plain quantities; these are read as Strings, so any numeric use needs parsing.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * An item named by a rule action.
 */
public class RuleActionItemBean extends DataBean {
    public Long getActionKey() {
        return getLong("ActionKey");
    }

    public void setRuleActionItemKey(Long value) {
        set("RuleActionItemKey", value);
    }

    public void setActionKey(Long value) {
        set("ActionKey", value);
    }

    public String getMinQuantity() {
        return getString("MinQuantity");
    }

    public String getMaxQuantity() {
        return getString("MaxQuantity");
    }

    public String getQuantity() {
        return getString("Quantity");
    }

    public String getItemPath() {
        return getString("ItemPath");
    }
}
