package com.selnolia.api.appservices.rulesEngine;

/**
 * A function that rules call by name, e.g. count(prop), on the state.
 */
public interface IRuleFunctionHandler {
    /**
     * prop is the argument text, e.g. prop in count(prop).
     */
    public IValue handle(IState state, String prop);

    public String getFuncName();

    /** The type of the value the function returns: 0 string, 1 numeric, 2 list, -4 any. */
    public int getType();

    public boolean isPublicHandler();
}
