package com.selnolia.api.apps.configurator;

/**
 * The API for validating Configurator XML
 * inputs.
 */
public interface IConfiguratorXMLValidator {
	
	/**
	 * Called when an input property has a type that cannot be handled.
	 */
	public void handleInvalidInputPropertyType(String pName);

	public void validateInputProperties(String pName,
									String pValue,
									String pType);
}
