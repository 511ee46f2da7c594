/*
 * An action with type code 3 that carries no data.
 */
package com.selnolia.apps.configurator.model;

public class ModelStopAction implements ModelAction 
{
    public ModelStopAction()
    {
    }
    public int getType()
    {
    	return 3;
    }
	public void printData() {}
}
