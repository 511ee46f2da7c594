/*
 * A ConfiguratorException subtype whose constructors pass nothing, a message or a cause straight
 * to the superclass.
 */
package com.selnolia.api.apps.configurator;

public class InvalidPathException extends ConfiguratorException
{

	public InvalidPathException() 
	{
		super();
	}
	
	
	public InvalidPathException(String message) 
	{
		super(message);
	}
	
	public InvalidPathException(Exception e) {
		super(e);
	}
	
	
}
