package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * An action of a rule.
 */
public class RuleActionBean extends DataBean {
    public Long getRuleActionKey() {
        return getLong("RuleActionKey");
    }

    public Long getRuleKey() {
        return getLong("RuleKey");
    }
}
