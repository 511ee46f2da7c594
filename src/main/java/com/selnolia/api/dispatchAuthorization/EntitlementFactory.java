package com.selnolia.api.dispatchAuthorization;

/**
 * Hands out the program's entitlement repository.
 */
public class EntitlementFactory {
    /**
     * One repository for the whole program, made when the class loads.
     */
    private static final EntitlementRepository s_repository = new EntitlementRepository();

    public static EntitlementRepository getRepository() {
        return s_repository;
    }
}
