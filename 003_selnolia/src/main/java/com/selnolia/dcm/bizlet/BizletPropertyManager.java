package com.selnolia.dcm.bizlet;

import com.selnolia.api.preferences.LegacyPreferences;

/**
 * This manager has a method to return property values.
 */
abstract class BizletPropertyManager
{
    /**
     * Returns property value of the property with
     * name given in propertyID.
     */
    static Object getProperty(String propertyID)
    {
        // Always a String, or whatever the preferences return for an unknown name.
        return LegacyPreferences.getString(propertyID);
    }
}
