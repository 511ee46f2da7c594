/*
 * Attaches a rule to an item within a version, keyed by an item-rule key. It carries the rule's
 * priority for that attachment and a check point.
 */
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

    public void setItemRuleKey(Long value) {
        set("ItemRuleKey", value);
    }

    public Long getItemKey() {
        return getLong("ItemKey");
    }

    /**
     * RulePriority belongs to this item-rule pairing, not to the rule itself.
     */
    public Long getRulePriority() {
        return getLong("RulePriority");
    }

    public void setRulePriority(Long value) {
        set("RulePriority", value);
    }

    /**
     * CheckPoint is only read here; this bean has no setter for it.
     */
    public Long getCheckPoint() {
        return getLong("CheckPoint");
    }
}
