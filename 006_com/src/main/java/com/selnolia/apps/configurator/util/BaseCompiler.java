package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;

import java.io.File;

/*
 * BaseCompiler.java
 */
public abstract class BaseCompiler implements ConfigCompiler
{
	@Override
	public String getClassDir()
	{
		String path = null;
		
		// The extra class path, where set, takes the place of WEB-INF/classes, as it does for the
		// rule sources in ModelMaker.
		if ((path = getPostDefianceClassDir()) == null)
			path = getPreDefianceClassDir();
		
		return path;
	}

	private static String getPostDefianceClassDir()
	{
		ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
		File extraClassPath = (File) configContext.getContextAttribute("com.selnolia.file.extraClassPath");
		return (extraClassPath == null) ? null : extraClassPath.getAbsolutePath();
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
