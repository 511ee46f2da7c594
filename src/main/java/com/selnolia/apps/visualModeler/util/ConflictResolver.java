package com.selnolia.apps.visualModeler.util;

/**
 * A conflict the copy page shows: why a copy of the source into the destination cannot go ahead
 * as it stands.
 */
public class ConflictResolver {
    /**
     * Fixed at construction; there is no setter.
     */
    private final String m_message;

    public ConflictResolver(Long sourceId, String sourceType, Long destinationId, String destinationType, String message,
            boolean resolved) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }
}
