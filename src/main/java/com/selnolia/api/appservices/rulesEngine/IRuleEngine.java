package com.selnolia.api.appservices.rulesEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Runs a list of rules on a state.
 */
public interface IRuleEngine {
    public void setFunctionHandlers(HashMap handlers);

    /**
     * Filters decide which rules can run; added filters stay until clearFilters.
     */
    public void addFilter(IRuleFilter filter);

    public void clearFilters();

    /** Runs the runnable rules that are in effect at the date and returns the state. */
    public IState runRules(IState state, ArrayList rules, Date date);
}
