package com.selnolia.dcm.cron;

import com.selnolia.api.preferences.LegacyPreferences;

/**
 * Stand-in for the host platform's cron manager, which runs the messages of long jobs (the
 * modeler's compile all) on a cron server: here this web application takes them itself, at the
 * messaging URL of the preference CronManager.MessageURL.
 */
public class CronManagerHelper {
    public static String getCronMessageURL(Long storefrontKey) {
        return LegacyPreferences.getString("CronManager.MessageURL");
    }
}
