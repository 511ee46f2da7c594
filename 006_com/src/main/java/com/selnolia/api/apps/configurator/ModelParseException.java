package com.selnolia.api.apps.configurator;

/**
 * No serialVersionUID is declared, and the annotation only suppresses the warning.
 */
@SuppressWarnings("serial")
public class ModelParseException extends ConfiguratorException {

	/**
	 * Every constructor hands off to ConfiguratorException.
	 */
	public ModelParseException() {
		super();
	}

	public ModelParseException(String message) {
		super(message);
	}
	
	/**
	 *  @param message error message
	 *  @param e cause
	 */
	public ModelParseException(String message, Exception e) {
		super(message,e);
	}

	/**
	 *  @param e cause
	 */
	public ModelParseException(Exception e) {
		super(e);
	}
}
