package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IProperty;

public interface IOptionItemBean extends IPresOptionItemBean, IItemBean
{
	/**
	 * Sets the user-entered value to uevSelection and returns the resulting property.
	 */
	public IProperty setUEVSelection(String uevSelection);
	public Object clone();
	public void reset();
}
