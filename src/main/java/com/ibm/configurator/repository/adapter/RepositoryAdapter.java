package com.ibm.configurator.repository.adapter;

/**
 * Tells where the configurator's repositories are.
 */
public interface RepositoryAdapter {
    /** The folder that holds a folder per tenant. */
    public String getTenantRepositoryPath();
}
