package com.selnolia.api.dataservices;

/**
 * Told when a user session ends, so that data kept for it can be dropped.
 */
public interface ISessionExpiryListener {
    /**
     * Called with the id of the session that has just ended.
     */
    void sessionDestroyed(String sessionId);
}
