package com.selnolia.api.authentication;

/**
 * Turns a credential a session holds into the credential a request thread acts with. Only a
 * service that holds a service credential may do so; the thread then acts with the session
 * credential itself.
 */
public class CredentialPropagator {
    public Credential authenticate(Object authority, Credential serviceCredential, Thread thread,
                                   Credential sessionCredential, Object session) {
        // Null unless the service credential's first identity is the authority itself.
        if (serviceCredential == null || serviceCredential.getIdentifiedObject(Object.class) != authority) {
            return null;
        }
        // The session credential itself, not a copy.
        return sessionCredential;
    }
}
