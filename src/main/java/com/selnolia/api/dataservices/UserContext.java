package com.selnolia.api.dataservices;

import java.util.Locale;

/**
 * Who the data services work for: the session, the user, the locale and named properties.
 */
public interface UserContext {
    String getSessionId();

    Long getUserKey();

    Locale getLocale();

    Object getProperty(String key);

    Object putProperty(String key, Object value);
}
