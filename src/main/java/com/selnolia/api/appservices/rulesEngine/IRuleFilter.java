package com.selnolia.api.appservices.rulesEngine;

/**
 * Decides whether the rule engine runs a rule.
 */
public interface IRuleFilter {
    /**
     * False keeps the engine from running this rule.
     */
    public boolean isRuleRunnable(IRule rule);
}
