/*
 * Holds one immutable message with its text, type and name, each set once by the constructor.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.IMessage;

import java.io.Serializable;

/**
 * A message of a bill of materials.
 */
public class Message implements IMessage, Serializable {
    private final String m_message;

    private final String m_type;

    private final String m_name;

    /**
     * Each argument is stored as given, nulls included, and the getters return it unchanged.
     */
    public Message(String message, String type, String name) {
        m_message = message;
        m_type = type;
        m_name = name;
    }

    public String getMessage() {
        return m_message;
    }

    public String getType() {
        return m_type;
    }

    public String getName() {
        return m_name;
    }
}
