/*
 * Wraps one stored rule in a ConfigRuleBean and loads two caches from the store on first use: its
 * condition fragments, sorted and linked into a tree, and its actions in sequence. load replaces
 * the bean and drops both caches, so they are rebuilt for the new rule. copyTo creates the clone
 * first, because the fragment and action copies need its key. It then copies the fragments parents
 * first, then the actions, then the firing phase. toXML writes the rule element, with its
 * condition always inside a group and its actions after it, delegating to the fragment and action
 * classes.
 */
package com.selnolia.apps.visualModeler.bean;

import static com.selnolia.apps.visualModeler.bean.BizCmgtElement.*;

import com.selnolia.api.apps.visualModeler.IBizRule;
import com.selnolia.api.apps.visualModeler.IBizRuleFragment;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ConfigRuleBean;
import com.selnolia.bean.simple.ItemRuleListBean;
import com.selnolia.bean.simple.RuleActionBean;
import com.selnolia.bean.simple.RuleActionListBean;
import com.selnolia.bean.simple.RuleFragmentBean;
import com.selnolia.bean.simple.RuleFragmentListBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A rule defined on a model group or model (ConfigRule): a condition, the tree of its fragments
 * (RuleFragment), and its actions (RuleAction). It fires when the condition holds (trigger
 * "true") or fails ("false"), in the firing phases named, unless disabled (DisableFlg "Y").
 */
public class BizRule implements IBizRule {
    /**
     * Holds the stored rule fields; the getters and setters pass straight through to it.
     */
    protected ConfigRuleBean m_bean = new ConfigRuleBean();
    /**
     * Cache of BizRuleFragment objects; null means not yet loaded.
     */
    protected ArrayList m_fragments;
    /**
     * Cache of BizRuleAction objects; null means not yet loaded.
     */
    protected ArrayList m_actions;

    public BizRule() {
    }

    public BizRule(Long id) throws ICCException {
        load(id);
    }

    public int load(Long id) throws ICCException {
        m_bean = new ConfigRuleBean();
        m_bean.setConfigRuleKey(id);
        m_bean.restore(new DataContext(), null);
        m_fragments = null;
        m_actions = null;
        return 0;
    }

    /** Inserts the rule; it fires when its condition holds and is enabled unless told otherwise. */
    public int create() throws ICCException {
        // Only unset values get defaults: a null trigger becomes true and a null disable flag
        // becomes N.
        if (getTrigger() == null) {
            setTrigger("true");
        }
        if (getDisableFlg() == null) {
            setDisableFlg("N");
        }
        return update();
    }

    public int update() throws ICCException {
        m_bean.persist(new DataContext());
        return 0;
    }

    /** Removes the rule with its fragments, actions and the items' uses of it. */
    public int remove() throws ICCException {
        // Fragments, actions and the items' links go before the rule row. Actions are removed one
        // by one so that each also removes its messages and items.
        eraseAll(restore(new RuleFragmentListBean(), "RuleKey", getId()));
        // Uses the cached actions if they are already loaded.
        for (Iterator i = getActions().iterator(); i.hasNext();) {
            ((BizRuleAction) i.next()).remove();
        }
        eraseAll(restore(new ItemRuleListBean(), "RuleKey", getId()));
        m_bean.erase();
        m_bean.persist(new DataContext());
        return 0;
    }

    public void setConfigRuleBean(ConfigRuleBean ruleBean) {
        m_bean = ruleBean;
    }

    public Long getId() {
        return m_bean.getConfigRuleKey();
    }

    public String getName() {
        return m_bean.getName();
    }

    public void setName(String name) {
        m_bean.setName(name);
    }

    public String getDescription() {
        return m_bean.getDescription();
    }

    public void setDescription(String description) {
        m_bean.setDescription(description);
    }

    public void setParentKey(Long parentKey) {
        m_bean.setParentKey(parentKey);
    }

    public String getTrigger() {
        return m_bean.getTrigger();
    }

    public void setTrigger(String trigger) {
        m_bean.setTrigger(trigger);
    }

    public String getComments() {
        return m_bean.getComments();
    }

    public void setComments(String comments) {
        m_bean.setComments(comments);
    }

    public String getRuleClassificationName() {
        return m_bean.getRuleClassificationName();
    }

    public void setRuleClassificationName(String name) {
        m_bean.setRuleClassificationName(name);
    }

    public Long getDefaultPriority() {
        return m_bean.getDefaultPriority();
    }

    public void setDefaultPriority(Long priority) {
        m_bean.setDefaultPriority(priority);
    }

    public String getDisableFlg() {
        return m_bean.getDisableFlg();
    }

    public void setDisableFlg(String flag) {
        m_bean.setDisableFlg(flag);
    }

    public String getFiringPhase() {
        return m_bean.getFiringPhase();
    }

    public void setFiringPhase(String firingPhase) {
        m_bean.setFiringPhase(firingPhase);
    }

    /** Every fragment of the condition, the root first; each knows its children. */
    public ArrayList getFragments() throws ICCException {
        if (m_fragments == null) {
            m_fragments = new ArrayList();
            for (Iterator i = restore(new RuleFragmentListBean(), "RuleKey", getId()).iterator(); i.hasNext();) {
                BizRuleFragment frag = new BizRuleFragment();
                frag.setRuleFragment((RuleFragmentBean) i.next());
                m_fragments.add(frag);
            }
            // Sorting by comparison string puts the root (parent -1) first, then the others by
            // parent key and sequence. For example, root 10 with children 12 (sequence 1) and 11
            // (sequence 2) sorts as 10, 12, 11.
            m_fragments.sort(Comparator.comparing(BizRuleFragment::getComparisonString));
            // A fragment's children are those whose parent key equals its id, kept in sorted order
            // and so in sequence. The double loop is quadratic in the fragment count.
            for (Iterator i = m_fragments.iterator(); i.hasNext();) {
                BizRuleFragment frag = (BizRuleFragment) i.next();
                ArrayList children = new ArrayList();
                for (Iterator j = m_fragments.iterator(); j.hasNext();) {
                    BizRuleFragment child = (BizRuleFragment) j.next();
                    // Every fragment needs a non-null id here.
                    if (frag.getId().equals(child.getParentKey())) {
                        children.add(child);
                    }
                }
                frag.setChildren(children);
            }
        }
        return m_fragments;
    }

    public void setFragments(ArrayList fragments) {
        m_fragments = fragments;
    }

    public IBizRuleFragment getRootFragment() throws ICCException {
        // The root is simply the first fragment after sorting; a rule with no fragments has no
        // root.
        return getFragments().isEmpty() ? null : (IBizRuleFragment) getFragments().get(0);
    }

    /** The actions in sequence, each with its items. */
    public ArrayList getActions() throws ICCException {
        if (m_actions == null) {
            m_actions = new ArrayList();
            // The fourth argument orders the rows by SequenceNumber.
            for (Iterator i = restore(new RuleActionListBean(), "RuleKey", getId(), "SequenceNumber").iterator(); i.hasNext();) {
                BizRuleAction action = new BizRuleAction();
                action.setRuleActionBean((RuleActionBean) i.next());
                m_actions.add(action);
            }
        }
        return m_actions;
    }

    public void setActions(ArrayList actions) {
        m_actions = actions;
    }

    /** Copies the condition onto the clone, parents before children. */
    public void cloneFragments(IBizRule clone) throws ICCException {
        // Maps old fragment keys to the clone's new keys; seeding -1 to -1 lets root fragments
        // keep parent -1.
        HashMap keys = new HashMap();
        keys.put(Long.valueOf(-1), Long.valueOf(-1));
        ArrayList left = new ArrayList(restore(new RuleFragmentListBean(), "RuleKey", getId()));
        // Repeats passes until every fragment is copied, copying a fragment once its parent's new
        // key is known. For example, rows 12 (parent 11), 11 (parent 10) and 10 (parent -1) take
        // three passes: 10 becomes 20, then 11 is stored under 20, then 12 under 11's new key.
        // This needs each parent to be -1 or another fragment of this rule.
        while (!left.isEmpty()) {
            for (Iterator i = left.iterator(); i.hasNext();) {
                RuleFragmentBean frag = (RuleFragmentBean) i.next();
                if (keys.containsKey(frag.getParentKey())) {
                    Long oldKey = frag.getFragmentKey();
                    // Clearing the key before persist lets the new key be read back and recorded
                    // for the children.
                    frag.setFragmentKey(null);
                    frag.setRuleKey(clone.getId());
                    frag.setParentKey((Long) keys.get(frag.getParentKey()));
                    frag.persist(new DataContext());
                    keys.put(oldKey, frag.getFragmentKey());
                    // Removing through the iterator is what shrinks the list so the while loop can
                    // end.
                    i.remove();
                }
            }
        }
    }

    public void cloneActions(IBizRule clone) throws ICCException {
        for (Iterator i = restore(new RuleActionListBean(), "RuleKey", getId()).iterator(); i.hasNext();) {
            // Each action is copied, with its messages and items, onto the clone's key.
            new BizRuleAction((RuleActionBean) i.next()).copyTo(clone.getId());
        }
    }

    public void cloneFiringPhases(IBizRule clone) throws ICCException {
        // copyTo does not set the firing phase before create, so it is set here and stored by a
        // second update.
        clone.setFiringPhase(getFiringPhase());
        clone.update();
    }

    /** A copy of the rule, its condition and actions, named name, on another model group or model. */
    BizRule copyTo(Long parentKey, String name) throws ICCException {
        // The clone is created before its fragments and actions because those copies need its key.
        BizRule clone = new BizRule();
        clone.setName(name);
        clone.setDescription(getDescription());
        clone.setTrigger(getTrigger());
        clone.setParentKey(parentKey);
        clone.setComments(getComments());
        clone.setRuleClassificationName(getRuleClassificationName());
        clone.setDefaultPriority(getDefaultPriority());
        clone.setDisableFlg(getDisableFlg());
        clone.create();
        cloneFragments(clone);
        cloneActions(clone);
        cloneFiringPhases(clone);
        return clone;
    }

    /** The rule as the configurator reads it, at the given priority (null: the rule's own). */
    void toXML(StringBuffer outBuffer, int indent, Long priority) throws ICCException {
        // A non-null priority overrides the rule's own; when both are null, no priority attribute
        // is written.
        Long p = priority != null ? priority : getDefaultPriority();
        outBuffer.append("\n").append(getIndentation(indent)).append("<rule name=\"").append(escapeXML(getName()));
        outBuffer.append("\" trigger=\"").append(escapeXML(getTrigger())).append("\" firingphase=\"").append(escapeXML(getFiringPhase()));
        outBuffer.append("\" classification=\"").append(escapeXML(getRuleClassificationName())).append("\"");
        if (p != null) {
            outBuffer.append(" priority=\"").append(p).append("\"");
        }
        outBuffer.append(">");
        BizRuleFragment root = (BizRuleFragment) getRootFragment();
        // The root's fragment type must be non-null; type 0 marks a group.
        boolean group = root != null && root.getFragmentType().longValue() == 0;
        // A root that is a comparison, or no root at all, is wrapped in an and-group, so a single
        // comparison becomes a boolop and around one fragment element.
        if (!group) {
            outBuffer.append("\n").append(getIndentation(indent + 1)).append("<boolop boolop=\"and\">");
        }
        if (root != null) {
            // A group root sits one level in; a wrapped root sits inside the added group, two
            // levels in.
            root.toXML(outBuffer, indent + (group ? 1 : 2));
        }
        if (!group) {
            outBuffer.append("</boolop>");
        }
        outBuffer.append("\n").append(getIndentation(indent + 1)).append("<action>");
        // Actions are written in sequence inside one action element, two levels in.
        for (Iterator i = getActions().iterator(); i.hasNext();) {
            ((BizRuleAction) i.next()).toXML(outBuffer, indent + 2);
        }
        outBuffer.append("</action>");
        outBuffer.append("\n").append(getIndentation(indent)).append("</rule>");
    }
}
