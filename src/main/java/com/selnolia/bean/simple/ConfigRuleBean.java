/*
 * Holds one rule: its key, parent key, name, description, trigger, comments, classification,
 * default priority, disable flag and firing phase. Each getter reads the entry stored under the
 * same name that its matching setter writes, and the bean checks none of the values.
 */
package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A rule defined on a model or model group.
 */
public class ConfigRuleBean extends DataBean {
    public Long getConfigRuleKey() {
        return getLong("ConfigRuleKey");
    }

    /**
     * ParentKey can only be written in this bean; no getter reads it back.
     */
    public void setParentKey(Long value) {
        set("ParentKey", value);
    }

    public String getName() {
        return getString("Name");
    }

    public void setName(String value) {
        set("Name", value);
    }

    public void setConfigRuleKey(Long value) {
        set("ConfigRuleKey", value);
    }

    public String getDescription() {
        return getString("Description");
    }

    public void setDescription(String value) {
        set("Description", value);
    }

    public String getTrigger() {
        return getString("Trigger");
    }

    public void setTrigger(String value) {
        set("Trigger", value);
    }

    public String getComments() {
        return getString("Comments");
    }

    public void setComments(String value) {
        set("Comments", value);
    }

    public String getRuleClassificationName() {
        return getString("RuleClassificationName");
    }

    public void setRuleClassificationName(String value) {
        set("RuleClassificationName", value);
    }

    /**
     * The default priority is held as a Long; this bean neither orders nor compares rules by it.
     */
    public Long getDefaultPriority() {
        return getLong("DefaultPriority");
    }

    public void setDefaultPriority(Long value) {
        set("DefaultPriority", value);
    }

    /**
     * The disable flag is kept as a string, and this bean does not interpret it.
     */
    public String getDisableFlg() {
        return getString("DisableFlg");
    }

    public void setDisableFlg(String value) {
        set("DisableFlg", value);
    }

    /**
     * FiringPhase is a plain string here; nothing in this bean checks its value.
     */
    public String getFiringPhase() {
        return getString("FiringPhase");
    }

    public void setFiringPhase(String value) {
        set("FiringPhase", value);
    }
}
