/*
 * Common contract for condition tree nodes, which report BOOLOP or RELOP from getType.
 */
package com.selnolia.apps.configurator.model;

public interface Fragment {
	public final static int BOOLOP=0;
	public final static int RELOP=1;
	public int getType();
	public void printData();	
}
