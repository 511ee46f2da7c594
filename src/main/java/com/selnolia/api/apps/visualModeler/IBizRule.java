/*
 * Declares the editable side of a rule on top of IPresRule. It covers loading, creating, updating
 * and removing the rule's row and its trigger, comments, classification, default priority, disable
 * flag and firing phase. It also covers the fragments and actions below the rule, and copying them
 * into another rule.
 */
package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ConfigRuleBean;

import java.util.ArrayList;

/**
 * A rule defined on a model group or model (ConfigRule): a condition, a tree of fragments, and its
 * actions. Items use it through item rules.
 */
public interface IBizRule extends IPresRule {
    public int load(Long id) throws ICCException;

    public int create() throws ICCException;

    public int update() throws ICCException;

    public int remove() throws ICCException;

    public void setConfigRuleBean(ConfigRuleBean ruleBean);

    public void setName(String name);

    public void setDescription(String description);

    public void setParentKey(Long parentKey);

    public String getTrigger();

    public void setTrigger(String trigger);

    public String getComments();

    public void setComments(String comments);

    public String getRuleClassificationName();

    public void setRuleClassificationName(String name);

    public Long getDefaultPriority();

    public void setDefaultPriority(Long priority);

    public String getDisableFlg();

    public void setDisableFlg(String flag);

    public String getFiringPhase();

    public void setFiringPhase(String firingPhase);

    public ArrayList getFragments() throws ICCException;

    /**
     * getFragments gives an ArrayList, while this method gives a single fragment; a group fragment
     * holds its children below it.
     */
    public IBizRuleFragment getRootFragment() throws ICCException;

    public ArrayList getActions() throws ICCException;

    /**
     * Fragments, actions and firing phases are cloned by three separate calls, and each takes the
     * clone rule as its only argument.
     */
    public void cloneFragments(IBizRule clone) throws ICCException;

    public void cloneActions(IBizRule clone) throws ICCException;

    public void cloneFiringPhases(IBizRule clone) throws ICCException;
}
