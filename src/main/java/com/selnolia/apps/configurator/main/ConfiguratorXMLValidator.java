package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IConfiguratorXMLValidator;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;

/**
 * Checks the input properties of a configuration XML: each needs a path, a name and one of the
 * types String, Double, List, Integer or Date.
 */
public class ConfiguratorXMLValidator implements IConfiguratorXMLValidator {
	/**
	 * Commas around each name make indexOf match whole names only: "int" is not found inside
	 * "integer".
	 */
	private static final String TYPES = ",string,double,list,integer,date,";

	public void handleInvalidInputPropertyType(String pName) {
		throw new YFCException("Invalid input property type: " + pName);
	}

	public void validateInputProperties(String pName, String pValue, String pType) {
		if (YFCObject.isVoid(pName) || YFCObject.isVoid(pValue)) {
			throw new YFCException("An input property needs a path and a name: " + pName + "." + pValue);
		}
		// The type is compared case-insensitively.
		if (YFCObject.isVoid(pType) || TYPES.indexOf("," + pType.toLowerCase() + ",") < 0) {
			// It throws here, so only an overriding subclass can let an unknown type pass.
			handleInvalidInputPropertyType(pType);
		}
	}
}
