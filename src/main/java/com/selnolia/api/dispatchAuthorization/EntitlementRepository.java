package com.selnolia.api.dispatchAuthorization;

import java.util.ResourceBundle;

/**
 * The entitlement data: which domain a request path belongs to, and the user functions (the
 * bundle of UserFunction). This web application is one domain, so every path of it belongs to
 * that domain.
 */
public class EntitlementRepository {
    private final Domain m_domain = new Domain("Selnolia");

    /**
     * The path is not read; every call, even with null, returns the same instance.
     */
    public Domain findDomainFromPath(String path) {
        return m_domain;
    }

    /** The user function of that name, or null when there is none. */
    public UserFunction findUserFunction(String name) {
        // Each hit is a new UserFunction, and UserFunction has no equals, so compare them by name.
        return ResourceBundle.getBundle(UserFunction.BUNDLE).containsKey(name) ? new UserFunction(name) : null;
    }
}
