package com.selnolia.api.eventbus;

import com.selnolia.api.exception.SelnoliaException;

/**
 * Thrown when an event cannot be delivered.
 */
public class EventBusException extends SelnoliaException {
    /**
     * Checked, through SelnoliaException; fireEvent throws it for a null event.
     */
    public EventBusException(String message) {
        super(message);
    }
}
