/*
 * Wraps one stored expansion item in a RuleActionItemBean and writes it as a single expansion
 * element.
 */
package com.selnolia.apps.visualModeler.bean;

import static com.selnolia.apps.visualModeler.bean.BizCmgtElement.*;

import com.selnolia.bean.simple.RuleActionItemBean;

/**
 * An item an expansion action picks (RuleActionItem): its path and minimum, maximum and quantity.
 */
public class BizRuleActionItem {
    protected RuleActionItemBean m_bean = new RuleActionItemBean();

    public void setRuleActionItemBean(RuleActionItemBean bean) {
        m_bean = bean;
    }

    public Long getActionKey() {
        return m_bean.getActionKey();
    }

    /**
     * Writes the min, max, qty and item attributes, each passed through escapeXML. There is no
     * leading newline, so the items run on after the expansionaction tag on the same line.
     */
    void toXML(StringBuffer outBuffer) {
        outBuffer.append("<expansion min=\"").append(escapeXML(m_bean.getMinQuantity())).append("\" max=\"");
        outBuffer.append(escapeXML(m_bean.getMaxQuantity())).append("\" qty=\"").append(escapeXML(m_bean.getQuantity()));
        outBuffer.append("\" item=\"").append(escapeXML(m_bean.getItemPath())).append("\"/>");
    }
}
