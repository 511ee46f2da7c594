package com.selnolia.apps.visualModeler.util;

/**
 * A conflict the copy page shows: the source and destination of a copy (key and type) and why it
 * cannot go ahead as it stands.
 */
public class ConflictResolver {
    private final Long m_sourceId;
    private final String m_sourceType;
    private final Long m_destinationId;
    private final String m_destinationType;
    private final String m_message;
    private final boolean m_resolved;

    public ConflictResolver(Long sourceId, String sourceType, Long destinationId, String destinationType, String message,
            boolean resolved) {
        m_sourceId = sourceId;
        m_sourceType = sourceType;
        m_destinationId = destinationId;
        m_destinationType = destinationType;
        m_message = message;
        m_resolved = resolved;
    }

    public Long getSourceId() {
        return m_sourceId;
    }

    public String getSourceType() {
        return m_sourceType;
    }

    public Long getDestinationId() {
        return m_destinationId;
    }

    public String getDestinationType() {
        return m_destinationType;
    }

    public String getMessage() {
        return m_message;
    }

    public boolean getResolved() {
        return m_resolved;
    }
}
