package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.appservices.rulesEngine.IRule;

import java.util.ArrayList;

/**
 * Interface to return a list of rules from something.
 *
 */
public interface IRuleContainer {

/**
 * Simply gets the rules that hang off this guy.
 *
 * @return the list of rules on the class
 *
**/
    public ArrayList getRules();

/**
 * Returns the rule at the given index.  The numbering starts at zero in accordance with Java's
 * container model
 *
 * @param index Index into the set of rules
 *
 * @return the rule at the given index in the list
 *
**/
    public IRule getRule(int index);
}
