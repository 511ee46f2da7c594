/*
 * Stand-in for the system settings of the order-management platform that hosts the configurator
 * (the host program is not available here): settings are Java system properties.
 */
package com.pelmevel.yfs.core;

public class YFSSystem {
    public static String getProperty(String name) {
        return System.getProperty(name);
    }
}
