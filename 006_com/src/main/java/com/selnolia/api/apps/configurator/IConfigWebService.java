/*
 * Service contract: initialize with a name, properties and parameters, then perform on a state,
 * returning a list.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;
import java.util.Properties;

public interface IConfigWebService
{

	public int initialize( String name, Properties pProps, ArrayList parmList);

	public ArrayList perform(IState state, ArrayList parmList);
}
