package com.selnolia.api.appservices.configuredItem;

/**
 * A message of a bill of materials: its text, its type (suggest, warning, error) and the name of
 * the item it is about.
 */
public interface IMessage {
    public String getMessage();

    /**
     * One of suggest, warning or error, as a String.
     */
    public String getType();

    public String getName();
}
