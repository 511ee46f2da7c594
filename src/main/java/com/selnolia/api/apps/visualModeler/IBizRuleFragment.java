package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.RuleFragmentBean;

import java.util.ArrayList;

/**
 * A fragment of a rule's condition (RuleFragment): a group (type 0) joining its children with
 * "and" or "or", or a comparison (type 1) of function(property) to function(property) or a literal.
 */
public interface IBizRuleFragment {
    public Long getId();

    public void setRuleFragment(RuleFragmentBean bean);

    public Long getRuleKey();

    public void setRuleKey(Long ruleKey);

    /**
     * For a child fragment, the key of its group fragment (type 0).
     */
    public Long getParentKey();

    public void setParentKey(Long parentKey);

    public Long getSequenceNumber();

    /**
     * The fragment's order among its parent's children.
     */
    public void setSequenceNumber(Long sequence);

    public Long getFragmentType();

    public void setFragmentType(Long type);

    /**
     * Used by group fragments only: "and" or "or".
     */
    public void setBoolOp(String boolOp);

    /**
     * Comparison fragments (type 1) use function 1 and property 1 on the left.
     */
    public void setFunc1(String func);

    public String getProperty1();

    public void setProperty1(String property);

    public void setOperator(String operator);

    public void setFunc2(String func);

    /**
     * The right-hand property, or a literal.
     */
    public String getProperty2();

    public void setProperty2(String property);

    public void setNullAction(String nullAction);

    public String getFragmentString();

    /**
     * Children of a group fragment.
     */
    public ArrayList getChildren();

    public int create() throws ICCException;
}
