package com.selnolia.api.dispatchAuthorization;

import com.selnolia.api.i18nbase.SelnoliaI18N;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A function that may be granted to users: a role name of the message types' Entitlement, with
 * its label in the bundle of user functions.
 */
public class UserFunction implements Serializable {
    public static final String BUNDLE = "com.selnolia.api.dispatchAuthorization.UserFunctionResourceBundle";

    private final String m_name;

    public UserFunction(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public String getLabel(Locale locale) {
        // getString throws MissingResourceException when no bundle in the locale's fallback chain
        // has the name; findUserFunction checks only the default locale.
        return ResourceBundle.getBundle(BUNDLE, locale).getString(m_name);
    }
}
