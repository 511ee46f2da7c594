package com.selnolia.api.apps.visualModeler;

/**
 * A rule as views read it.
 */
public interface IPresRule {
    /**
     * The rule's key, a Long as for models and items.
     */
    public Long getId();

    public String getName();

    public String getDescription();
}
