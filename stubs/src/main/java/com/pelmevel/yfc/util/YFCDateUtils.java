/*
 * Stand-in for the date comparisons of the order-management platform that hosts the configurator
 * (the host program is not available here). Without the time, two dates compare by their day.
 */
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.date.YDate;

public class YFCDateUtils {
    public static boolean LTE(YDate a, YDate b, boolean considerTime) {
        return compare(a, b, considerTime) <= 0;
    }

    public static boolean GTE(YDate a, YDate b, boolean considerTime) {
        return compare(a, b, considerTime) >= 0;
    }

    private static int compare(YDate a, YDate b, boolean considerTime) {
        return considerTime ? a.compareTo(b) : a.getString().compareTo(b.getString());
    }
}
