/*
 * Contract for rule actions; getType returns one of the six action codes so that ModelActions can
 * filter actions by kind.
 */
package com.selnolia.apps.configurator.model;

public interface ModelAction {
    public static final int EXPANSION_ACTION = 0;
    public static final int MESSAGE_ACTION = 1;
    public static final int ASSIGNMENT_ACTION = 2;
    public static final int STOP_ACTION = 3;
    public static final int ADDFILTER_ACTION = 4;
    public static final int PERFORMFILTER_ACTION = 5;
    
    public int getType();
    public void printData();
}
