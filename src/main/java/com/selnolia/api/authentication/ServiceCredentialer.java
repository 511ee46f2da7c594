package com.selnolia.api.authentication;

/**
 * Issues the credential with which a part of the program (a filter, a servlet) acts as a
 * service, e.g. when it hands session credentials on to a thread.
 */
public class ServiceCredentialer {
    public Credential authenticate(Object authority) {
        // The authority is the only identity, and checks compare it by reference.
        return new Credential(authority);
    }
}
