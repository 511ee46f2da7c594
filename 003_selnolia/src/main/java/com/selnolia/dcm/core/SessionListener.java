package com.selnolia.dcm.core;

/**
 * Interface to register locale-change events.
 * Classes wishing to listen for change in the locale should
 * implement this interface.
 */


public interface SessionListener {
    
    /** 
     * Notify the listener that the locale of the user has changed. */
    public void localChanged(SessionEvent e);
    
}
