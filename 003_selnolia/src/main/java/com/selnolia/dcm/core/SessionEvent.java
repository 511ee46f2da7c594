/*
 * Locale-change event passed to SessionListener.localChanged, carrying its source object.
 */
package com.selnolia.dcm.core;

import java.util.EventObject;

public class SessionEvent extends EventObject {
    public SessionEvent(Object source) {
	super(source);
    }

}
