package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;

/**
 * Expansion handler: returns the expanded text for the
 * given state and parameter list.
 */
public interface IExpansionHandler
{
	
	/**
	 * Returns the expanded text for the state and parameters.
	 */
	public String handle(IState state, ArrayList parmList);
}
