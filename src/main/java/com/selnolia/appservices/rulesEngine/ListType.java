package com.selnolia.appservices.rulesEngine;

import com.selnolia.api.appservices.rulesEngine.IListType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of strings. As text the values are one per line.
 */
public class ListType implements IListType, Serializable {
    private String m_name = null;

    /**
     * Kept in the order added. Duplicates are allowed.
     */
    private ArrayList m_values = new ArrayList();

    public ListType() {
    }

    public ListType(String name, String values) {
        m_name = name;
        setListValue(values);
    }

    public String getListName() {
        return m_name;
    }

    public void setListName(String name) {
        m_name = name;
    }

    /** Adds the non-blank lines of the text, trimmed, as values. */
    public void setListValue(String values) {
        // Appends to the current values rather than replacing them. Splits on \n or \r\n: "a\r\n b
        // \n\n" adds a and b.
        String[] lines = (values == null) ? new String[0] : values.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().length() > 0) {
                m_values.add(lines[i].trim());
            }
        }
    }

    public void addListValue(String value) {
        m_values.add(value);
    }

    public void removeListValue(String value) {
        // Removes only the first equal value.
        m_values.remove(value);
    }

    public void clear() {
        m_values.clear();
    }

    /** The list itself, not a copy. */
    public List getValues() {
        return m_values;
    }

    /**
     * setListValue reads this back to the same values unless a value is blank or padded.
     */
    public String toString() {
        return String.join("\n", m_values);
    }
}
