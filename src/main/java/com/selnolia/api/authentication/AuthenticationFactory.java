/*
 * Holds one factory and one AuthenticationAPI, both made when the class loads, so every caller
 * shares the same service instance.
 */
package com.selnolia.api.authentication;

/**
 * Hands out the program's authentication service.
 */
public class AuthenticationFactory {
    private static final AuthenticationFactory s_factory = new AuthenticationFactory();

    private final AuthenticationAPI m_impl = new AuthenticationAPI();

    public static AuthenticationFactory getAuthenticationFactory() {
        return s_factory;
    }

    public AuthenticationAPI getImpl() {
        return m_impl;
    }
}
