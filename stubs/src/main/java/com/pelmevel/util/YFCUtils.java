/*
 * Stand-in for the utilities of the order-management platform that hosts the configurator (the
 * host program is not available here).
 */
package com.pelmevel.util;

import com.pelmevel.yfc.core.YFCObject;

public class YFCUtils {
    public static boolean equals(String a, String b) {
        return YFCObject.equals(a, b);
    }
}
