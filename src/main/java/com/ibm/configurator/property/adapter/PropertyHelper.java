package com.ibm.configurator.property.adapter;

import com.selnolia.api.objmgr.OMWrapper;

import java.util.Properties;

/**
 * The tenant properties, through the PropertyAdapter of the object map.
 */
public class PropertyHelper {
    public static Properties getTenantProperties(String tenant) {
        // The adapter is looked up on every call, and the cast throws ClassCastException for any
        // other type.
        return ((PropertyAdapter) OMWrapper.getObject(PropertyAdapter.class)).getTenantProperties(tenant);
    }
}
