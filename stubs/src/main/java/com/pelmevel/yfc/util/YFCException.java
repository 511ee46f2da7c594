/*
 * Stand-in for the unchecked exception of the order-management platform that hosts the
 * configurator (the host program is not available here).
 */
package com.pelmevel.yfc.util;

public class YFCException extends RuntimeException {
    public YFCException(Throwable cause) {
        super(cause);
    }

    public YFCException(String message) {
        super(message);
    }
}
