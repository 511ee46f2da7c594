/*
 * Wraps one stored rule action in a RuleActionBean. Its message per locale is held in
 * RuleActionAll rows, and for an expansion its picked items are held in RuleActionItem rows keyed
 * by the action. A message given to setMessage stays in memory until update stores it for the
 * current locale, and getMessage prefers that held value over the stored one. remove and copyTo
 * handle the message and item rows along with the action. toXML writes one element chosen by
 * action type, loading expansion items on first use.
 */
package com.selnolia.apps.visualModeler.bean;

import static com.selnolia.apps.visualModeler.bean.BizCmgtElement.*;

import com.selnolia.api.apps.visualModeler.IBizRuleAction;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.NoDataFoundException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.RuleActionAllBean;
import com.selnolia.bean.simple.RuleActionAllListBean;
import com.selnolia.bean.simple.RuleActionBean;
import com.selnolia.bean.simple.RuleActionItemBean;
import com.selnolia.bean.simple.RuleActionItemListBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An action of a rule (RuleAction), with its message per locale (RuleActionAll) and, for an
 * expansion, the items it picks (RuleActionItem). Types: 0 message (message type 0 suggestion, 1
 * warning, 2 error), 1 expansion of ActionFormula, 2 stop, 3 assignment of ActionFormula to the
 * property PropName (on the item at PropValue, if given).
 */
public class BizRuleAction implements IBizRuleAction {
    /**
     * Element names indexed by message type 0, 1 and 2.
     */
    private static final String[] MESSAGE_ACTIONS = {"suggestionaction", "warningaction", "erroraction"};

    protected RuleActionBean m_bean;
    /**
     * Pending message for the current locale; while it is null, update writes none and getMessage
     * reads the store.
     */
    protected String m_message;
    /**
     * Cache of BizRuleActionItem objects for toXML; null means not yet loaded.
     */
    protected ArrayList m_actionItems;

    public BizRuleAction() {
        this(new RuleActionBean());
    }

    BizRuleAction(RuleActionBean bean) {
        m_bean = bean;
    }

    public int create() throws ICCException {
        return update();
    }

    /** Stores the action, and its message in the current locale when one was set. */
    public int update() throws ICCException {
        // The action is stored first because localBean takes its key from getId.
        m_bean.persist(new DataContext());
        if (m_message != null) {
            RuleActionAllBean local = localBean();
            local.setMessage(m_message);
            local.persist(new DataContext());
        }
        return 0;
    }

    int remove() throws ICCException {
        // Messages and items go before the action row; messages match on RuleActionKey, items on
        // ActionKey.
        eraseAll(restore(new RuleActionAllListBean(), "RuleActionKey", getId()));
        eraseAll(restore(new RuleActionItemListBean(), "ActionKey", getId()));
        m_bean.erase();
        m_bean.persist(new DataContext());
        return 0;
    }

    /** A copy of the action, with its messages and items, on another rule. */
    void copyTo(Long ruleKey) throws ICCException {
        Long id = getId();
        // Messages and items are read under the old key before persist, since afterwards getId
        // returns the copy's key.
        ArrayList messages = restore(new RuleActionAllListBean(), "RuleActionKey", id);
        ArrayList items = restore(new RuleActionItemListBean(), "ActionKey", id);
        // This object itself becomes the copy: clearing the key and persisting gives it a new key,
        // and the rows below are moved to that key.
        m_bean.setRuleActionKey(null);
        m_bean.setRuleKey(ruleKey);
        m_bean.persist(new DataContext());
        for (Iterator i = messages.iterator(); i.hasNext();) {
            RuleActionAllBean message = (RuleActionAllBean) i.next();
            // Each message keeps its locale and text.
            message.setRuleActionKey(getId());
            message.persist(new DataContext());
        }
        for (Iterator i = items.iterator(); i.hasNext();) {
            RuleActionItemBean item = (RuleActionItemBean) i.next();
            // Unlike messages, items have their own key cleared as well as their action key moved.
            item.setRuleActionItemKey(null);
            item.setActionKey(getId());
            item.persist(new DataContext());
        }
    }

    private RuleActionAllBean localBean() {
        RuleActionAllBean local = new RuleActionAllBean();
        local.setRuleActionKey(getId());
        local.setLocale(currentLocale());
        return local;
    }

    public void setRuleActionBean(RuleActionBean bean) {
        m_bean = bean;
    }

    public Long getId() {
        return m_bean.getRuleActionKey();
    }

    public Long getRuleKey() {
        return m_bean.getRuleKey();
    }

    public void setRuleKey(Long ruleKey) {
        m_bean.setRuleKey(ruleKey);
    }

    public Long getActionType() {
        return m_bean.getActionType();
    }

    public void setActionType(Long type) {
        m_bean.setActionType(type);
    }

    public Long getActionMessageType() {
        return m_bean.getActionMessageType();
    }

    public void setActionMessageType(Long type) {
        m_bean.setActionMessageType(type);
    }

    /** The message in the current locale; null when there is none. */
    public String getMessage() throws ICCException {
        // With no pending message and a known id, reads the stored row for the current locale.
        if (m_message == null && getId() != null) {
            try {
                RuleActionAllBean local = localBean();
                local.restore(new DataContext(), null);
                return local.getMessage();
            } catch (NoDataFoundException e) {
                return null;
            }
        }
        return m_message;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    public String getActionFormula() {
        return m_bean.getActionFormula();
    }

    public void setActionFormula(String formula) {
        m_bean.setActionFormula(formula);
    }

    public String getPropName() {
        return m_bean.getPropName();
    }

    public void setPropName(String name) {
        m_bean.setPropName(name);
    }

    public String getPropValue() {
        return m_bean.getPropValue();
    }

    public void setPropValue(String value) {
        m_bean.setPropValue(value);
    }

    public Long getSequenceNumber() {
        return m_bean.getSequenceNumber();
    }

    public void setSequenceNumber(Long sequence) {
        m_bean.setSequenceNumber(sequence);
    }

    public void setActionItems(ArrayList items) {
        m_actionItems = items;
    }

    /** Orders a model's actions: by rule, then sequence. */
    public String getComparisonString() {
        // Each number is zero-padded to 19 digits, so text order matches numeric order for
        // non-negative keys, and a null sequence counts as 0. For example, rule 7, sequence 2, id
        // 31 sorts before rule 7, sequence 10, id 5.
        return String.format("%019d%019d%019d", getRuleKey(), getSequenceNumber() == null ? 0 : getSequenceNumber(), getId());
    }

    /** The action as the configurator reads it; other types write nothing. */
    void toXML(StringBuffer outBuffer, int indent) throws ICCException {
        // A null type maps to -1, which matches no branch.
        int type = getActionType() == null ? -1 : getActionType().intValue();
        // This newline and indentation are written for every type, so an unknown type leaves only
        // whitespace.
        outBuffer.append("\n").append(getIndentation(indent));
        if (type == 0) {
            // The message type must be 0, 1 or 2 to index MESSAGE_ACTIONS.
            outBuffer.append("<").append(MESSAGE_ACTIONS[getActionMessageType().intValue()]);
            outBuffer.append(" message=\"").append(escapeXML(getMessage())).append("\"/>");
        } else if (type == 1) {
            outBuffer.append("<expansionaction formula=\"").append(escapeXML(getActionFormula())).append("\">");
            // Items are loaded once in sequence order and reused by later calls, unless
            // setActionItems has already supplied them.
            if (m_actionItems == null) {
                m_actionItems = new ArrayList();
                for (Iterator i = restore(new RuleActionItemListBean(), "ActionKey", getId(), "SequenceNumber").iterator(); i.hasNext();) {
                    BizRuleActionItem item = new BizRuleActionItem();
                    item.setRuleActionItemBean((RuleActionItemBean) i.next());
                    m_actionItems.add(item);
                }
            }
            for (Iterator i = m_actionItems.iterator(); i.hasNext();) {
                ((BizRuleActionItem) i.next()).toXML(outBuffer);
            }
            outBuffer.append("</expansionaction>");
        } else if (type == 2) {
            outBuffer.append("<stopaction/>");
        } else if (type == 3) {
            outBuffer.append("<assignmentaction propname=\"").append(escapeXML(getPropName())).append("\" formula=\"");
            // The item attribute carries PropValue.
            outBuffer.append(escapeXML(getActionFormula())).append("\" item=\"").append(escapeXML(getPropValue())).append("\"/>");
        }
    }
}
