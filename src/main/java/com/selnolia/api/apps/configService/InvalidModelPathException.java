package com.selnolia.api.apps.configService;

/**
 * Raised when a model path or the organization directory it lies in does not exist.
 */
public class InvalidModelPathException extends ConfiguratorServicesException
{
	public InvalidModelPathException() {
		super();
	}

	public InvalidModelPathException(String message) {
		super(message);
	}

	public InvalidModelPathException(String message, Throwable reason) {
		super(message, reason);
	}
}
