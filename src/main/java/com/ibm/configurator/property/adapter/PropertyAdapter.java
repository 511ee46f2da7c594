package com.ibm.configurator.property.adapter;

import java.util.Properties;

/**
 * Reads the properties of a tenant (its adapter classes, provider URLs and credentials).
 */
public interface PropertyAdapter {
    /**
     * Callers reach the registered implementation through PropertyHelper.
     */
    public Properties getTenantProperties(String tenant);
}
