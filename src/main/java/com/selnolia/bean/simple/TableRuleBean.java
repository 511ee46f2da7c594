package com.selnolia.bean.simple;

import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.dataservices.DataBean;

import java.sql.Timestamp;
import java.util.Iterator;

/**
 * A constraint table: its columns, and its rows of compatible or incompatible picks.
 */
public class TableRuleBean extends DataBean {
    public Long getTableRuleKey() {
        return getLong("TableRuleKey");
    }

    public String getName() {
        return getString("Name");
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

    public Timestamp getEndDate() {
        return getTimestamp("EndDate");
    }

    public Iterator getTableRuleRowChildIterator() throws DataServicesException {
        return getChildIterator(TableRuleRowChildBean.class);
    }
}
