package com.selnolia.api.appservices.rulesEngine;

/**
 * What a rule does when it fires; the rule engine performs it on the state.
 */
public interface IAction {
    public void perform(IState state);

    /**
     * Whether the action marks an error; the state keeps its own error flag.
     */
    public boolean getIsError();
}
