package com.selnolia.api.dispatchAuthorization;

/**
 * The entitlement data: which domain a request path belongs to. This web application is one
 * domain, so every path of it belongs to that domain.
 */
public class EntitlementRepository {
    private final Domain m_domain = new Domain("Selnolia");

    public Domain findDomainFromPath(String path) {
        return m_domain;
    }
}
