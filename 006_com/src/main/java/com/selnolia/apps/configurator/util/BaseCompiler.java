package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;

/*
 * BaseCompiler.java
 */
public abstract class BaseCompiler implements ConfigCompiler
{
	@Override
	public String getClassDir()
	{
		String path = null;
		
		// The post-Defiance lookup always returns null here, so the result always comes from
		// getPreDefianceClassDir.
		if ((path = getPostDefianceClassDir()) == null)
			path = getPreDefianceClassDir();
		
		return path;
	}

	private static String getPostDefianceClassDir()
	{
		return null;
	}

	private static String getPreDefianceClassDir()
	{
		// A ContextHolder context must already be set and must be a ConfiguratorContext; otherwise
		// the cast or the call fails.
		ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
		
		String classDir = configContext.adjustFileName("WEB-INF/classes");
		
		return classDir;
	}
}
