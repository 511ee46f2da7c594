package com.selnolia.api.context;

import com.selnolia.api.preferences.LegacyPreferences;

/**
 * A hosted partner (storefront) of this web application, known by the name it has in request
 * URLs. Its storefront key and default message type are the preferences
 * Hosting.&lt;name&gt;.StorefrontKey and Hosting.&lt;name&gt;.DefaultMsgType.
 */
public class DomainPartner implements IDomainPartner {
    private final String m_name;

    public DomainPartner(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public Long getStorefrontKey() {
        // Read on every call, so a changed preference takes effect at once.
        String key = LegacyPreferences.getString("Hosting." + m_name + ".StorefrontKey");
        // Surrounding spaces are trimmed. An unset preference gives null, and a non-numeric value
        // throws NumberFormatException.
        return key == null ? null : Long.valueOf(key.trim());
    }

    public String getDefaultMsgType() {
        return LegacyPreferences.getString("Hosting." + m_name + ".DefaultMsgType");
    }
}
