package com.selnolia.api.context;

/**
 * The context a service call runs in: the attributes of the caller.
 */
public interface IApplicationContext {
    /**
     * An attribute of the caller by name, or null where none is set.
     */
    public Object getAttribute(String name);
}
