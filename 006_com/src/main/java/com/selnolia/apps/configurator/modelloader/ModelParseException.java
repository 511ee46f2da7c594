package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;

/**
 * Exception to indicate a problem parsing the model file
 *
 */
public class ModelParseException extends ConfiguratorException {

	public ModelParseException() {
		super();
	}

  /**
   * Constructs a new <code>ModelParseExcpetion</code> with the detail 
   * message.
   * @param msg the details of the exception
   */
	public ModelParseException(String msg) {
		super(msg);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Wraps the detail message in a banner that marks a model creation error.
		StringBuffer sb = new StringBuffer();
		sb.append("ERROR: Creating model \n");
		sb.append("-----------------------------------------------------\n");
		sb.append(super.getMessage()+"\n");
		sb.append("-----------------------------------------------------");
		return sb.toString();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String getMessage()
	{
		// Gives the same banner as toString, so logging both repeats the text.
		return toString();
	}
}
