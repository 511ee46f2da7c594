package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.RuleActionBean;

/**
 * An action of a rule (RuleAction; its message per locale in RuleActionAll). Types: 0 message
 * (message type 0 suggestion, 1 warning, 2 error), 1 expansion, 2 stop, 3 assignment.
 */
public interface IBizRuleAction {
    public Long getId();

    public int create() throws ICCException;

    public int update() throws ICCException;

    public void setRuleActionBean(RuleActionBean bean);

    public void setRuleKey(Long ruleKey);

    public Long getActionType();

    public void setActionType(Long type);

    /**
     * Matters for message actions (type 0): 0 suggestion, 1 warning, 2 error.
     */
    public Long getActionMessageType();

    public void setActionMessageType(Long type);

    /**
     * Localized through RuleActionAll, hence ICCException.
     */
    public String getMessage() throws ICCException;

    public void setMessage(String message);

    public String getActionFormula();

    public void setActionFormula(String formula);

    public String getPropName();

    public void setPropName(String name);

    public String getPropValue();

    public void setPropValue(String value);

    /**
     * The action's place among the rule's actions.
     */
    public Long getSequenceNumber();

    public void setSequenceNumber(Long sequence);
}
