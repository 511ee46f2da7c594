package com.ibm.configurator.logger;

import org.apache.log4j.Logger;

/**
 * The configurator's static logging calls, each to the log4j logger of the calling class.
 */
public class ConfiguratorLogger {
    public static void debug(Class type, String message) {
        Logger.getLogger(type).debug(message);
    }

    public static void warn(Class type, String message) {
        Logger.getLogger(type).warn(message);
    }

    public static void error(Class type, String message) {
        Logger.getLogger(type).error(message);
    }

    public static void error(Class type, String message, Throwable t) {
        Logger.getLogger(type).error(message, t);
    }
}
