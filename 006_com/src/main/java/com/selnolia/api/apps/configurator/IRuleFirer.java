package com.selnolia.api.apps.configurator;

import java.util.ArrayList;

/**
 * IRuleFirers are thread-safe Objects that apply a ruleMap
 * to a given state.
 */

public interface IRuleFirer
{

    /**
     * getTotalNumberOfRules will return an int indicating the total
     * number of rules that have been contributed by the current IRule Generator.
     */
    public abstract int getTotalNumberOfRules();


    /**
     * getNumberOfFiredRules will return an int indicating the amount of rules
     * that have successfully fired since generate rules was last called.
     */
    public abstract int getNumberOfFiredRules();


    /**
     * Return true if there are messages logged for this IRuleFirer
     * to indicate the rule-set checking that was run during the
     * "generateRuleset" call.
     */
    public abstract boolean getHasErrors();

    /**
     * The getMessages call returns an ArrayList of IAction
     * objects that contain messages indicating the results
     * of checks for errors between the model
     * and the PartOf value and Option declaration list.
     */
    public abstract ArrayList getMessages();


}
