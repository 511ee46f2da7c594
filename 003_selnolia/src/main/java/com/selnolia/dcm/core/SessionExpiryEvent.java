/*
 * Event fired on the EventBus when a session is destroyed. SessionMonitor creates it with the raw
 * session ID, not the digested one it logs.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.eventbus.AbstractSelnoliaEvent;
import com.selnolia.api.eventbus.EventProducer;

public class SessionExpiryEvent extends AbstractSelnoliaEvent {
    
    /* The id of the invalidated session */
    private String sessionId;
    
    public SessionExpiryEvent(EventProducer ep, String sessionId) {
	super(ep);
	this.sessionId=sessionId;
    }

    public String getSessionId() {
	return sessionId;
    }
}
