/*
 * A ConfiguratorException subtype whose four constructors hand no argument, a message, a message
 * with a cause, or a cause alone to the superclass unchanged.
 */
package com.selnolia.api.apps.configurator;

public class ModelNotFoundException extends ConfiguratorException
{

	public ModelNotFoundException() 
	{
		super();
	}
	
	
	public ModelNotFoundException(String message) 
	{
		super(message);
	}


	public ModelNotFoundException(String message, Exception e) {
		super(message,e);
	}
	
	public ModelNotFoundException(Exception e) {
		super(e);
	}
	
}
