/*
 * Rules engine state that also holds a model bean and can remove entries by item name.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IState;

public interface IConfigState extends IState
{
	public IModelBean getModel() 
		throws ConfiguratorException;
	public void setModel(IModelBean model) 
		throws ConfiguratorException;
	public int remove(String itemName);
}
