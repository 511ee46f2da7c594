package com.selnolia.api.eventbus;

import org.apache.log4j.Logger;

/**
 * The program's event bus. fireEvent tells whether a listener acted on the event; no part of this
 * program listens, so the bus logs each event and reports that none did.
 */
public class EventBus {
    private static final Logger log = Logger.getLogger(EventBus.class);

    private static final EventBus s_instance = new EventBus();

    public static EventBus getInstance() {
        return s_instance;
    }

    /**
     * Any non-null object is accepted, event type or not; the answer is always false.
     */
    public boolean fireEvent(Object event) throws EventBusException {
        if (event == null) {
            throw new EventBusException("null event");
        }
        // The check spares building the message when debug is off.
        if (log.isDebugEnabled()) {
            log.debug("Event " + event.getClass().getName());
        }
        return false;
    }
}
