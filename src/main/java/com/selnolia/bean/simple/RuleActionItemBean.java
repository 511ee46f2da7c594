package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * An item named by a rule action.
 */
public class RuleActionItemBean extends DataBean {
    public Long getActionKey() {
        return getLong("ActionKey");
    }
}
