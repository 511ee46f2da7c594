package com.selnolia.dcm.core;

import com.selnolia.api.eventbus.AbstractSelnoliaEvent;
import com.selnolia.api.eventbus.EventProducer;

/**
 * Event to notify the system is about to shutdown
 */
public class SystemShutdownEvent extends AbstractSelnoliaEvent {
    
    /**
     * Fired once the servlet context is being destroyed, as a signal that the system is about to
     * shut down.
     */
    public SystemShutdownEvent(EventProducer ep) {
	super(ep);
    }
}
