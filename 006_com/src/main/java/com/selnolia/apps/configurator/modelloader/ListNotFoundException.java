package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;

/**
 * The exception to indicate that the model has no list details for the specified name
 */


public class ListNotFoundException extends ConfiguratorException {

	/**
	 * constructs a new empty <code>ListNotFoundExcpetion</code>.
	 */
	public ListNotFoundException() {
		// The message stays null, so toString shows "null" between the separator lines.
		super();
	}

	/**
	 * Constructs a new <code>ListNotFoundException</code> with the detail
	 * message.
	 * @param msg the details of the exception
	 */
	public ListNotFoundException(String msg) {
		super(msg);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Wraps the detail message in a banner that names the missing list.
		StringBuffer sb = new StringBuffer();
		sb.append("ERROR: Model does not have the List details for: \n");
		sb.append("-----------------------------------------------------\n");
		sb.append(super.getMessage()+"\n");
		sb.append("-----------------------------------------------------");
		return sb.toString();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String getMessage() {
		// Gives the same banner as toString, so logging both repeats the text.
		return toString();
	}
}
