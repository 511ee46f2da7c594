package com.ibm.configurator.logger;

import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The configurator's static logging calls, each to the log4j logger of the calling class.
 */
public class ConfiguratorLogger {
    /**
     * The logger is fetched on every call; log4j hands back the same logger for the same class
     * name.
     */
    public static void debug(Class type, String message) {
        Logger.getLogger(type).debug(message);
    }

    public static void debug(Class type, String message, Throwable t) {
        Logger.getLogger(type).debug(message, t);
    }

    public static void warn(Class type, String message, Throwable t) {
        Logger.getLogger(type).warn(message, t);
    }

    /** Entering a method, at trace level. */
    public static void entryTrace(Class type, String message) {
        Logger.getLogger(type).trace("entry: " + message);
    }

    /** Leaving a method, at trace level. */
    public static void exitTrace(Class type, String message) {
        Logger.getLogger(type).trace("exit: " + message);
    }

    /** Entering a method with its arguments, at trace level. */
    public static void entryTrace(Class type, String message, Object[] args) {
        // The message, with the argument list in brackets, is built before log4j checks the level.
        // A null array adds nothing.
        Logger.getLogger(type).trace("entry: " + message + (args == null ? "" : Arrays.asList(args)));
    }

    /** Leaving a method with its result, at trace level. */
    public static void exitTrace(Class type, String message, Object result) {
        // A null result is printed as "null".
        Logger.getLogger(type).trace("exit: " + message + ": " + result);
    }

    /**
     * Covers debug only; use isLoggingEnabled with Level.TRACE before building costly trace text.
     */
    public static boolean isDebugEnabled(Class type) {
        return Logger.getLogger(type).isDebugEnabled();
    }

    /**
     * Lets callers skip building a message that this level would drop.
     */
    public static boolean isLoggingEnabled(Class type, Level level) {
        return Logger.getLogger(type).isEnabledFor(level);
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
