package com.selnolia.api.dataservices;

import java.io.Serializable;

/**
 * One sort key of a list restore: a column, ascending or descending.
 */
public class SortDefinition implements Serializable {
    private final String m_column;
    private final boolean m_ascending;

    /**
     * The column is taken as given; false sorts descending.
     */
    public SortDefinition(String column, boolean ascending) {
        m_column = column;
        m_ascending = ascending;
    }

    public String getColumn() {
        return m_column;
    }

    public boolean isAscending() {
        return m_ascending;
    }
}
