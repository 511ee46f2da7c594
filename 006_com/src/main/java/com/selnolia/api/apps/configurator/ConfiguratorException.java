/*
 * Base checked exception whose getMessage puts a tag naming the runtime class in front of the
 * message.
 */
package com.selnolia.api.apps.configurator;

public class ConfiguratorException extends Exception
{

    public ConfiguratorException()
    {
    }

	public ConfiguratorException(String message)
	{
		super(message);
	}

	public ConfiguratorException(String message,Exception e)
	{
		super(message,e);
	}
	
	public ConfiguratorException(Exception e)
	{
		super(e);
	}

	public String getMessage()
	{
		// Example: new ConfiguratorException("bad") gives "ConfiguratorException
		// [com.selnolia.api.apps.configurator.ConfiguratorException]:  Message: bad"; with no
		// message the text ends in "null", and a subclass shows its own class name.
		return getErrorMessage() + "  Message: " + super.getMessage();
	}

	private String getErrorMessage()
	{
		StringBuffer errorBuf = new StringBuffer();
		errorBuf.append("ConfiguratorException");
		errorBuf.append( " [");
		errorBuf.append( getClass().getName());
		errorBuf.append("]");
		errorBuf.append( ":");
		return errorBuf.toString();
	}
	
    
}
