package com.selnolia.api.appservices.rulesEngine;

/**
 * A property of the state at a path.
 */
public interface IStateEntry extends IPresStateEntry {
    public String getPath();

    public String getName();

    public IProperty getProperty();

    public void setProperty(IProperty prop);

    /**
     * True when both path and name match; the one-argument form checks the name only.
     */
    public boolean isMatch(String path, String name);

    public boolean isMatch(String name);
}
