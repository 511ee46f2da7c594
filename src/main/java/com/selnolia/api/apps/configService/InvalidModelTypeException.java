package com.selnolia.api.apps.configService;

/**
 * Raised when a model file names a model type that is not known.
 */
public class InvalidModelTypeException extends ConfiguratorServicesException
{
	/**
	 * The message is handed unchanged to ConfiguratorServicesException.
	 */
	public InvalidModelTypeException(String message) {
		super(message);
	}
}
