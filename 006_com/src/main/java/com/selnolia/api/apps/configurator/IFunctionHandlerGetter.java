package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;

import java.util.HashMap;

public interface IFunctionHandlerGetter
{
	/**
	 * Returns the rule function handlers for the given catalog organization.
	 * 
	 * @param catalogOrgCode
	 */
	public HashMap<String,IRuleFunctionHandler> getFunctionHandlers(String catalogOrgCode);
}
