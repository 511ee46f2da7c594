/*
 * Captures the configurator context that ContextHolder holds at construction time and keeps it in
 * a field.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;

public class DynamicControlHandler
{
    private ConfiguratorContext m_context = null;
	
	
	public DynamicControlHandler()
	{
		// Read only once here, so a context set later is not picked up; a null context stays null.
		m_context = (ConfiguratorContext)ContextHolder.get();
	}	
}
