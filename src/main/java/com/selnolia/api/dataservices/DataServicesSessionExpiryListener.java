package com.selnolia.api.dataservices;

import org.apache.log4j.Logger;

/**
 * The data services' listener for ended user sessions. The data services keep no data per
 * session, so there is nothing to drop; the end is logged.
 */
public class DataServicesSessionExpiryListener implements ISessionExpiryListener {
    private static final Logger log = Logger.getLogger(DataServicesSessionExpiryListener.class);

    public void sessionDestroyed(String sessionId) {
        // Checked first, so the message is only built when debug is on. The session id is never
        // logged.
        if (log.isDebugEnabled()) {
            log.debug("Session ended; no data services data is kept for it");
        }
    }
}
