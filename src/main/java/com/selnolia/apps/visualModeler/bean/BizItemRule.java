/*
 * Wraps one ItemRuleBean row linking an item, a version and a rule, plus a BizRule built from the
 * rule key on first use and cached until the key changes. create() inserts the row, and toXML()
 * writes the cached rule using this link's priority.
 */
package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizItemRule;
import com.selnolia.api.apps.visualModeler.IBizRule;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ItemRuleBean;

/**
 * A rule attached to an item of a version (ItemRule), at a priority of its own or the rule's.
 */
public class BizItemRule implements IBizItemRule {
    /**
     * Starts as an empty bean so that the setters can fill in a new row before create();
     * setItemRuleBean swaps in a loaded one instead.
     */
    protected ItemRuleBean m_bean = new ItemRuleBean();
    protected BizRule m_rule;

    public void setItemRuleBean(ItemRuleBean bean) {
        m_bean = bean;
    }

    public void setRule(BizRule rule) {
        m_rule = rule;
    }

    public Long getItemId() {
        return m_bean.getItemKey();
    }

    public void setItemId(Long itemId) {
        m_bean.setItemKey(itemId);
    }

    public void setVersionId(Long versionId) {
        m_bean.setVersionKey(versionId);
    }

    public Long getRuleId() {
        return m_bean.getRuleKey();
    }

    public void setRuleId(Long ruleId) {
        m_bean.setRuleKey(ruleId);
        // Dropping the cached rule makes the next getRule() build one for the new key instead of
        // returning the rule for the old key.
        m_rule = null;
    }

    public IBizRule getRule() throws ICCException {
        if (m_rule == null) {
            m_rule = new BizRule(getRuleId());
        }
        return m_rule;
    }

    public Long getRulePriority() {
        return m_bean.getRulePriority();
    }

    public void setRulePriority(Long priority) {
        m_bean.setRulePriority(priority);
    }

    public long getCheckPoint() {
        // A check point that was never set reads as 0.
        return m_bean.getCheckPoint() == null ? 0 : m_bean.getCheckPoint().longValue();
    }

    public int create() throws ICCException {
        m_bean.persist(new DataContext());
        return 0;
    }

    /**
     * The priority stored on this link is passed to the rule's own writer, so the same rule can be
     * written at a different priority on each item.
     */
    public void toXML(StringBuffer outBuffer, int indent) throws ICCException {
        ((BizRule) getRule()).toXML(outBuffer, indent, getRulePriority());
    }
}
