package com.selnolia.api.appservices.rulesEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A rule: evaluated on a state, it gives the actions to perform (null or empty when it does not
 * fire).
 */
public interface IRule {
    public String getRuleName();

    public boolean getHasFired();

    public void setHasFired(boolean hasFired);

    public void setState(IState state);

    public IState getState();

    public void setFunctionHandlers(HashMap handlers);

    public ArrayList evaluate();

    /**
     * The start and end of effect as longs; runRules keeps the rules in effect at its date.
     */
    public long getStartDate();

    public long getEndDate();

    public long getPriority();

    public String getClassification();

    /**
     * Returns Object; cast it back to IRule.
     */
    public Object clone();
}
