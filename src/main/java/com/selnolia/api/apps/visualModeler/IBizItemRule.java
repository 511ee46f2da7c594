package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ItemRuleBean;

/**
 * A rule attached to an item of a version (ItemRule), with the priority it fires at there.
 */
public interface IBizItemRule {
    public void setItemRuleBean(ItemRuleBean bean);

    public Long getItemId();

    public void setItemId(Long itemId);

    public void setVersionId(Long versionId);

    public Long getRuleId();

    public void setRuleId(Long ruleId);

    /**
     * The rule named by getRuleId.
     */
    public IBizRule getRule() throws ICCException;

    /**
     * The priority at this item. The rule's own default is IBizRule.getDefaultPriority.
     */
    public Long getRulePriority();

    public void setRulePriority(Long priority);

    /**
     * A primitive long, unlike the boxed Long keys beside it.
     */
    public long getCheckPoint();

    public int create() throws ICCException;

    public void toXML(StringBuffer outBuffer, int indent) throws ICCException;
}
