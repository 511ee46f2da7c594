package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IProperty;

public interface IOptionItemBean extends IPresOptionItemBean, IItemBean
{
	/**
	 * Sets the selection for the named variable and returns the resulting property.
	 */
	public IProperty setUEVSelection(String variableName);
	public Object clone();
	public void reset();
}
