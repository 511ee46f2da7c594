/*
 * Writes the message of one rule action in one locale, with the action key and the locale
 * selecting the row, and reads the message back.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * The message of a rule action in one locale.
 */
public class RuleActionAllBean extends DataBean {
    public String getMessage() {
        return getString("Message");
    }

    public void setRuleActionKey(Long value) {
        set("RuleActionKey", value);
    }

    public void setLocale(String value) {
        set("Locale", value);
    }

    public void setMessage(String value) {
        set("Message", value);
    }
}
