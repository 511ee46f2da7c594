/*
 * Contract for handlers that initialize, reset and serve requests for an option class control
 * inside a model.
 */
package com.selnolia.api.apps.configurator;

import java.util.Map;

public interface IControlHandler
{
	public final static String CONTROL = "control";
	public final static String NONE = "none";
	public final static String QUANTITY = "quantity";
	/**
	 * Two negative quantity sentinels kept distinct from each other: -2 when no quantity is
	 * defined, -1 for none.
	 */
	public final static int QUANTITY_UNDEFINED = -2;
	public final static int QUANTITY_NONE = -1;

	public void initializeControl(IModelBean model, IOptionClassBean option) throws ConfiguratorException;
	public void resetControl(IModelBean model,
			IOptionClassBean option) throws ConfiguratorException;
	public void handleSelnoliaRequest(IModelBean pObject,
			RequestMapper pReq,
			Map pInputProperties) throws ConfiguratorException;
}
