package com.selnolia.api.dataservices;

/**
 * Who the data services work for: the session, the user, the locale and named properties.
 */
public interface UserContext {
}
