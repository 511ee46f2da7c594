package com.selnolia.bean.simple;

import com.selnolia.dataservices.DataBean;

/**
 * A rule attached to an item of a version.
 */
public class ItemRuleBean extends DataBean {
    public void setVersionKey(Long value) {
        set("VersionKey", value);
    }

    public void setItemKey(Long value) {
        set("ItemKey", value);
    }

    public Long getRuleKey() {
        return getLong("RuleKey");
    }

    public void setRuleKey(Long value) {
        set("RuleKey", value);
    }

    public Long getItemRuleKey() {
        return getLong("ItemRuleKey");
    }

    public void setItemRuleKey(Long value) {
        set("ItemRuleKey", value);
    }

    public Long getVersionKey() {
        return getLong("VersionKey");
    }

    public Long getItemKey() {
        return getLong("ItemKey");
    }

    public Long getSequenceNumber() {
        return getLong("SequenceNumber");
    }

    public void setSequenceNumber(Long value) {
        set("SequenceNumber", value);
    }

    public Long getRulePriority() {
        return getLong("RulePriority");
    }

    public void setRulePriority(Long value) {
        set("RulePriority", value);
    }

    public Long getCheckPoint() {
        return getLong("CheckPoint");
    }

    public void setCheckPoint(Long value) {
        set("CheckPoint", value);
    }
}
