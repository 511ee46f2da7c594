package com.selnolia.bean.simple;

import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.dataservices.DataBean;

import java.util.Iterator;

/**
 * The entry of a constraint table row in one column.
 */
public class TableRuleColumnChildBean extends DataBean {
    public Long getItemKey() {
        return getLong("ItemKey");
    }

    public String getItemPath() {
        return getString("ItemPath");
    }

    public Iterator getTableRuleCellDataIterator() throws DataServicesException {
        return getChildIterator(TableRuleCellDataBean.class);
    }
}
