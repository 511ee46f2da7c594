/*
 * Holds one row of a constraint table, linked by TableRuleKey; its Compatible flag tells whether
 * the row's picks are compatible or incompatible. A child iterator yields its entries per column.
 */
package com.selnolia.bean.simple;

import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.dataservices.DataBean;

import java.util.Iterator;

/**
 * A row of a constraint table.
 */
public class TableRuleRowChildBean extends DataBean {
    public Long getTableRuleRowChildKey() {
        return getLong("TableRuleRowChildKey");
    }

    public void setTableRuleKey(Long value) {
        set("TableRuleKey", value);
    }

    public Boolean getCompatible() {
        return getBoolean("Compatible");
    }

    public void setCompatible(Boolean value) {
        set("Compatible", value);
    }

    public Iterator getTableRuleColumnChildIterator() throws DataServicesException {
        return getChildIterator(TableRuleColumnChildBean.class);
    }
}
