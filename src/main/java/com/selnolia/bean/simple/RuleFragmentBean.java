/*
 * Holds one fragment of a rule's condition. Each fragment belongs to a rule by RuleKey and nests
 * under another by ParentKey, with a sequence number and a numeric type. Its content relates a
 * first function and property to a second through an operator, and carries a Boolean operator and
 * a null action, all as strings.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A fragment of a rule's condition; fragments nest by parent key.
 */
public class RuleFragmentBean extends DataBean {
    public Long getFragmentKey() {
        return getLong("FragmentKey");
    }

    public Long getParentKey() {
        return getLong("ParentKey");
    }

    public void setFragmentKey(Long value) {
        set("FragmentKey", value);
    }

    public Long getRuleKey() {
        return getLong("RuleKey");
    }

    public void setRuleKey(Long value) {
        set("RuleKey", value);
    }

    /**
     * ParentKey holds another fragment's FragmentKey, so when keys are generated on insert, a
     * parent must be saved before its children can point to it.
     */
    public void setParentKey(Long value) {
        set("ParentKey", value);
    }

    public Long getSequenceNumber() {
        return getLong("SequenceNumber");
    }

    public void setSequenceNumber(Long value) {
        set("SequenceNumber", value);
    }

    public Long getFragmentType() {
        return getLong("FragmentType");
    }

    public void setFragmentType(Long value) {
        set("FragmentType", value);
    }

    public String getBoolOp() {
        return getString("BoolOp");
    }

    public void setBoolOp(String value) {
        set("BoolOp", value);
    }

    public String getFunc1() {
        return getString("Func1");
    }

    public void setFunc1(String value) {
        set("Func1", value);
    }

    public String getProperty1() {
        return getString("Property1");
    }

    public void setProperty1(String value) {
        set("Property1", value);
    }

    /**
     * Operator, BoolOp, the functions and the properties are plain strings that this bean stores
     * without any check.
     */
    public String getOperator() {
        return getString("Operator");
    }

    public void setOperator(String value) {
        set("Operator", value);
    }

    public String getFunc2() {
        return getString("Func2");
    }

    public void setFunc2(String value) {
        set("Func2", value);
    }

    public String getProperty2() {
        return getString("Property2");
    }

    public void setProperty2(String value) {
        set("Property2", value);
    }

    public String getNullAction() {
        return getString("NullAction");
    }

    public void setNullAction(String value) {
        set("NullAction", value);
    }
}
