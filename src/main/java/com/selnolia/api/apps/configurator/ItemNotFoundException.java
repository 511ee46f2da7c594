package com.selnolia.api.apps.configurator;

/**
 * Raised when an item named in a pick cannot be found in the model.
 */
public class ItemNotFoundException extends ConfiguratorException
{
	/**
	 * The failed lookup's exception is passed to ConfiguratorException.
	 */
	public ItemNotFoundException(Exception e) {
		super(e);
	}
}
