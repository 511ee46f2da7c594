package com.selnolia.api.apps.configService;

/**
 * Raised when no model directory exists for the language and country of a request.
 */
public class InvalidModelLocaleException extends ConfiguratorServicesException
{
	/**
	 * The message is handed unchanged to ConfiguratorServicesException, which decides whether
	 * callers must catch it.
	 */
	public InvalidModelLocaleException(String message) {
		super(message);
	}
}
