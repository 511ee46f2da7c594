/*
 * Stand-in for the base helpers of the order-management platform that hosts the configurator (the
 * host program is not available here): blank and equality tests.
 */
package com.pelmevel.yfc.core;

public class YFCObject {
    public static boolean isVoid(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isVoid(Object value) {
        return value == null;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
