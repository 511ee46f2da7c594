/*
 * Holds one row's entry in one column of a constraint table, with the item it names by key and
 * path and its row's TableRuleRowChildKey. A child iterator yields the items picked in it, between
 * rows above and cell data below.
 */
package com.selnolia.bean.simple;

import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.dataservices.DataBean;

import java.util.Iterator;

/**
 * The entry of a constraint table row in one column.
 */
public class TableRuleColumnChildBean extends DataBean {
    public Long getTableRuleColumnChildKey() {
        return getLong("TableRuleColumnChildKey");
    }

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

    public void setTableRuleRowChildKey(Long value) {
        set("TableRuleRowChildKey", value);
    }

    public Iterator getTableRuleCellDataIterator() throws DataServicesException {
        return getChildIterator(TableRuleCellDataBean.class);
    }
}
