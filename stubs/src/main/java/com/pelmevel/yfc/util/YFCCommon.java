/*
 * Stand-in for the common helpers of the order-management platform that hosts the configurator
 * (the host program is not available here).
 */
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.core.YFCObject;

public class YFCCommon {
    public static boolean isVoid(String value) {
        return YFCObject.isVoid(value);
    }

    public static boolean equals(String a, String b) {
        return YFCObject.equals(a, b);
    }
}
