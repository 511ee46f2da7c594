/*
 * Stand-in for the logging category of the order-management platform that hosts the configurator
 * (the host program is not available here). It writes through log4j; "verbose" is log4j's TRACE.
 */
package com.pelmevel.yfc.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class YFCLogCategory {
    private final Logger m_logger;

    private YFCLogCategory(Logger logger) {
        m_logger = logger;
    }

    public static YFCLogCategory instance(Class type) {
        return new YFCLogCategory(Logger.getLogger(type));
    }

    public boolean isVerboseEnabled() {
        return m_logger.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return m_logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return m_logger.isInfoEnabled();
    }

    public void verbose(Object message) {
        m_logger.trace(message);
    }

    public void verbose(Object message, Throwable t) {
        m_logger.trace(message, t);
    }

    public void debug(Object message) {
        m_logger.debug(message);
    }

    public void info(Object message) {
        m_logger.info(message);
    }

    public void warn(Object message) {
        m_logger.warn(message);
    }

    public void error(Object message) {
        m_logger.error(message);
    }

    public void error(Object message, Throwable t) {
        m_logger.error(message, t);
    }

    /** Logs the start of a timed section at TRACE level. */
    public void beginTimer(String name) {
        if (m_logger.isEnabledFor(Level.TRACE)) {
            m_logger.trace("begin " + name + " at " + System.currentTimeMillis());
        }
    }

    public void endTimer(String name) {
        if (m_logger.isEnabledFor(Level.TRACE)) {
            m_logger.trace("end " + name + " at " + System.currentTimeMillis());
        }
    }
}
