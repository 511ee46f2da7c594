/*
 * Wraps one stored condition fragment in a RuleFragmentBean, plus a children list that
 * BizRule.getFragments fills after sorting. The comparison string sets that sort order. toXML
 * walks the children list recursively, so a group serializes only the children that were linked
 * into it. getFragmentString renders the same fragment as readable text.
 */
package com.selnolia.apps.visualModeler.bean;

import static com.selnolia.apps.visualModeler.bean.BizCmgtElement.*;

import com.selnolia.api.apps.visualModeler.IBizRuleFragment;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.RuleFragmentBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A fragment of a rule's condition (RuleFragment): a group (type 0) joining its children with its
 * BoolOp, "and" or "or", or a comparison (type 1) Func1(Property1) Operator Func2(Property2),
 * negated by BoolOp "not"; NullAction tells what a missing value makes of it.
 */
public class BizRuleFragment implements IBizRuleFragment {
    protected RuleFragmentBean m_bean = new RuleFragmentBean();
    /**
     * Starts empty, so a fragment never linked by getFragments writes as a group with no children.
     */
    protected ArrayList m_children = new ArrayList();

    public void setRuleFragment(RuleFragmentBean bean) {
        m_bean = bean;
    }

    public Long getId() {
        return m_bean.getFragmentKey();
    }

    public Long getRuleKey() {
        return m_bean.getRuleKey();
    }

    public void setRuleKey(Long ruleKey) {
        m_bean.setRuleKey(ruleKey);
    }

    public Long getParentKey() {
        return m_bean.getParentKey();
    }

    public void setParentKey(Long parentKey) {
        m_bean.setParentKey(parentKey);
    }

    public Long getSequenceNumber() {
        return m_bean.getSequenceNumber();
    }

    public void setSequenceNumber(Long sequence) {
        m_bean.setSequenceNumber(sequence);
    }

    public Long getFragmentType() {
        return m_bean.getFragmentType();
    }

    public void setFragmentType(Long type) {
        m_bean.setFragmentType(type);
    }

    public void setBoolOp(String boolOp) {
        m_bean.setBoolOp(boolOp);
    }

    public void setFunc1(String func) {
        m_bean.setFunc1(func);
    }

    public String getProperty1() {
        return m_bean.getProperty1();
    }

    public void setProperty1(String property) {
        m_bean.setProperty1(property);
    }

    public void setOperator(String operator) {
        m_bean.setOperator(operator);
    }

    public void setFunc2(String func) {
        m_bean.setFunc2(func);
    }

    public String getProperty2() {
        return m_bean.getProperty2();
    }

    public void setProperty2(String property) {
        m_bean.setProperty2(property);
    }

    public void setNullAction(String nullAction) {
        m_bean.setNullAction(nullAction);
    }

    public ArrayList getChildren() {
        return m_children;
    }

    public void setChildren(ArrayList children) {
        m_children = children;
    }

    /** The group's operator, or the comparison as text, e.g. "sum(memory) > literal(8)". */
    public String getFragmentString() {
        // The fragment type must be non-null; a group shows only its operator, for example and.
        if (getFragmentType().longValue() == 0) {
            return m_bean.getBoolOp();
        }
        // A comparison whose BoolOp is not, in any case, gets a not prefix; for example, Func1
        // count, Property1 disk, operator =, Func2 literal and Property2 2 with BoolOp not give
        // not count(disk) = literal(2).
        return ("not".equalsIgnoreCase(m_bean.getBoolOp()) ? "not " : "") + m_bean.getFunc1() + "(" + getProperty1() + ") "
                + m_bean.getOperator() + " " + m_bean.getFunc2() + "(" + getProperty2() + ")";
    }

    /** Orders a rule's fragments: by rule, the root first, then by parent and sequence. */
    public String getComparisonString() {
        // The parent key must be non-null; -1 marks the root.
        long parent = getParentKey().longValue();
        // The fields are the rule key, a flag (0 for a root, 1 otherwise), the parent key (0 for a
        // root), the sequence (null as 0) and the id, with each number padded to 19 digits. For
        // example, in rule 5 the root 10 gives 0 then zeros, while child 12 of parent 10 with
        // sequence 1 gives 1 then 10, 1 and 12, so the root sorts first.
        return String.format("%019d%s%019d%019d", getRuleKey(), parent == -1 ? "0" : "1", parent == -1 ? 0 : parent,
                getSequenceNumber() == null ? 0 : getSequenceNumber()) + String.format("%019d", getId());
    }

    public int create() throws ICCException {
        m_bean.persist(new DataContext());
        return 0;
    }

    /** A group as "boolop" around its children, a comparison as "fragment". */
    void toXML(StringBuffer outBuffer, int indent) {
        String indentation = "\n" + getIndentation(indent);
        if (getFragmentType().longValue() == 0) {
            // A group writes its own boolop and then its children one level deeper, in list order.
            outBuffer.append(indentation).append("<boolop boolop=\"").append(escapeXML(m_bean.getBoolOp())).append("\">");
            for (Iterator i = m_children.iterator(); i.hasNext();) {
                ((BizRuleFragment) i.next()).toXML(outBuffer, indent + 1);
            }
            outBuffer.append("</boolop>");
        } else {
            outBuffer.append(indentation).append("<fragment func1=\"").append(escapeXML(m_bean.getFunc1()));
            outBuffer.append("\" prop1=\"").append(escapeXML(getProperty1())).append("\" op=\"").append(escapeXML(m_bean.getOperator()));
            outBuffer.append("\" func2=\"").append(escapeXML(m_bean.getFunc2())).append("\" prop2=\"").append(escapeXML(getProperty2()));
            outBuffer.append("\" nullaction=\"").append(escapeXML(m_bean.getNullAction())).append("\"");
            // BoolOp is written only when set, for example not on a negated comparison.
            if (m_bean.getBoolOp() != null) {
                outBuffer.append(" boolop=\"").append(escapeXML(m_bean.getBoolOp())).append("\"");
            }
            outBuffer.append("/>");
        }
    }
}
