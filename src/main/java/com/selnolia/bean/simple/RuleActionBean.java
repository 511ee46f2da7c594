/*
 * Holds one action of a rule, linked by RuleKey and carrying a sequence number. A numeric action
 * type and message type classify it, and a formula, property name and property value hold its
 * content as strings.
 */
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

    /**
     * A null RuleActionKey makes a save insert the row; if it is the single key column,
     * BizobjMapping.save returns the generated value.
     */
    public void setRuleActionKey(Long value) {
        set("RuleActionKey", value);
    }

    public void setRuleKey(Long value) {
        set("RuleKey", value);
    }

    public Long getSequenceNumber() {
        return getLong("SequenceNumber");
    }

    public void setSequenceNumber(Long value) {
        set("SequenceNumber", value);
    }

    public Long getActionType() {
        return getLong("ActionType");
    }

    public void setActionType(Long value) {
        set("ActionType", value);
    }

    public Long getActionMessageType() {
        return getLong("ActionMessageType");
    }

    public void setActionMessageType(Long value) {
        set("ActionMessageType", value);
    }

    public String getActionFormula() {
        return getString("ActionFormula");
    }

    public void setActionFormula(String value) {
        set("ActionFormula", value);
    }

    public String getPropName() {
        return getString("PropName");
    }

    public void setPropName(String value) {
        set("PropName", value);
    }

    public String getPropValue() {
        return getString("PropValue");
    }

    public void setPropValue(String value) {
        set("PropValue", value);
    }
}
