package com.selnolia.api.preferences;

import java.util.Properties;

/**
 * The program's preferences: dotted keys with string values, loaded once at start from the
 * preferences file, and read by static calls everywhere. A system property of the same name
 * overrides a loaded value.
 */
public class LegacyPreferences {
    private static final Properties s_prefs = new Properties();

    /** Adds the given preferences to the loaded ones. */
    public static void load(Properties prefs) {
        // A later load replaces keys already loaded, so the preferences store overrides the
        // preferences file.
        s_prefs.putAll(prefs);
    }

    public static String getProperty(String key) {
        // The system property wins. The loaded value is only its default.
        return System.getProperty(key, s_prefs.getProperty(key));
    }

    public static String getString(String key) {
        return getProperty(key);
    }

    public static String getString(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        // Only "true", in any case, gives true. Any other value that is set gives false, not the
        // default.
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public static void setString(String key, String value) {
        // Does not hide a system property of the same key, which still wins on read.
        s_prefs.setProperty(key, value);
    }
}
