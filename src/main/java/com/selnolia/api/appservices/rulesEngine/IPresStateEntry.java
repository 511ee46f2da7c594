package com.selnolia.api.appservices.rulesEngine;

/**
 * The read side of a state entry, as the presentation sees it.
 */
public interface IPresStateEntry {
    /**
     * The path at which the property sits in the state.
     */
    public String getPath();

    public IPresProperty getProperty();
}
