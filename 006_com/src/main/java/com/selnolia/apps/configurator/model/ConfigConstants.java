/*
 * Shared prefixes for property names; MPT_UNIT_PRICE concatenates to "MPT: UNIT PRICE".
 */
package com.selnolia.apps.configurator.model;

public interface ConfigConstants {
    public final static String MPT_PRFX = "MPT: ";
    public final static String MPT_RECURRING_PRFX = "MPT: RECCURING_";
    public final static String MPT_UNIT_PRICE = MPT_PRFX + "UNIT PRICE";
    public final static String CONFIG_MPT_PRICE_LOCK_PRFX = "CONFIG: MPT_PRICE LOCKED_";
}
