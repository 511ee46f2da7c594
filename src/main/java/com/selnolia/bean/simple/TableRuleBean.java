/*
 * Holds a constraint table on an item, with a name, an error message and its numeric type, and
 * start and end timestamps. Its rows come as child beans. Each row yields its entries per column,
 * and each entry yields the items picked in it.
 */
package com.selnolia.bean.simple;

import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.dataservices.DataBean;

import java.sql.Timestamp;
import java.util.Iterator;

/**
 * A constraint table on an item (the root item of the model version it constrains): its columns,
 * and its rows of compatible or incompatible picks.
 */
public class TableRuleBean extends DataBean {
    public Long getTableRuleKey() {
        return getLong("TableRuleKey");
    }

    public void setItemKey(Long value) {
        set("ItemKey", value);
    }

    public String getName() {
        return getString("Name");
    }

    public void setName(String value) {
        set("Name", value);
    }

    public String getErrorMessage() {
        return getString("ErrorMessage");
    }

    public void setErrorMessage(String value) {
        set("ErrorMessage", value);
    }

    public Long getErrorMessageType() {
        return getLong("ErrorMessageType");
    }

    public void setErrorMessageType(Long value) {
        set("ErrorMessageType", value);
    }

    public Timestamp getStartDate() {
        return getTimestamp("StartDate");
    }

    public void setStartDate(Timestamp value) {
        set("StartDate", value);
    }

    public Timestamp getEndDate() {
        return getTimestamp("EndDate");
    }

    public void setEndDate(Timestamp value) {
        set("EndDate", value);
    }

    /**
     * Delegates to DataBean's getChildIterator for TableRuleRowChildBean children; the Iterator is
     * raw, so each element must be cast to TableRuleRowChildBean.
     */
    public Iterator getTableRuleRowChildIterator() throws DataServicesException {
        return getChildIterator(TableRuleRowChildBean.class);
    }
}
