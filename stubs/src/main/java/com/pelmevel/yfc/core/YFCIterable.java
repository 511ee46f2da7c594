/*
 * Stand-in for the element iterator of the order-management platform that hosts the configurator
 * (the host program is not available here).
 */
package com.pelmevel.yfc.core;

import java.util.Iterator;

public interface YFCIterable<T> extends Iterator<T>, Iterable<T> {
}
