package com.selnolia.appservices.rulesEngine;

import com.selnolia.api.appservices.rulesEngine.IAction;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IRuleEngine;
import com.selnolia.api.appservices.rulesEngine.IRuleFilter;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Runs rules in the order of the list on one state. A rule runs when every filter lets it and the
 * date lies in its date window (0 for an open end). A rule fires when its evaluation gives
 * actions; they are performed on the state in order, and an action that is an error marks the
 * state. A rule that fails is logged and counts as not fired. Running stops once the state says
 * to stop firing.
 */
public class RuleEngine implements IRuleEngine {
    private static final YFCLogCategory log = YFCLogCategory.instance(RuleEngine.class);

    private HashMap m_functionHandlers = null;

    private ArrayList m_filters = new ArrayList();

    public void setFunctionHandlers(HashMap handlers) {
        m_functionHandlers = handlers;
    }

    public void addFilter(IRuleFilter filter) {
        m_filters.add(filter);
    }

    public void clearFilters() {
        m_filters.clear();
    }

    /**
     * date must not be null. Stopping is checked only before each rule, so a rule that sets stop
     * still has its actions performed.
     */
    public IState runRules(IState state, ArrayList rules, Date date) {
        long time = date.getTime();
        for (int i = 0; i < rules.size() && !state.getStopFiring(); i++) {
            IRule rule = (IRule) rules.get(i);
            if (!isRunnable(rule, time)) {
                continue;
            }
            // The rule object is given this state and these handlers before evaluating, replacing
            // any set by an earlier run.
            rule.setState(state);
            rule.setFunctionHandlers(m_functionHandlers);
            ArrayList actions = null;
            try {
                actions = rule.evaluate();
            } catch (RuntimeException e) {
                log.error("rule " + rule.getRuleName() + " failed", e);
                if (state.getLog() != null) {
                    state.log("  rule " + rule.getRuleName() + " failed: " + e);
                }
            }
            // Set for every runnable rule, including false for one that failed. Skipped rules keep
            // their earlier value.
            rule.setHasFired(actions != null && actions.size() > 0);
            for (int j = 0; actions != null && j < actions.size(); j++) {
                IAction action = (IAction) actions.get(j);
                action.perform(state);
                // The error mark is only ever set here, never cleared.
                if (action.getIsError()) {
                    state.setIsError(true);
                }
            }
        }
        return state;
    }

    private boolean isRunnable(IRule rule, long time) {
        for (int i = 0; i < m_filters.size(); i++) {
            if (!((IRuleFilter) m_filters.get(i)).isRuleRunnable(rule)) {
                return false;
            }
        }
        // Both ends are inclusive. An end of 0 or less means open: start 100 and end 0 run at any
        // time from 100 on.
        return rule.getStartDate() <= time && (rule.getEndDate() <= 0 || time <= rule.getEndDate());
    }
}
