/*
 * Keeps one RuleClassLoader per model key in a ConcurrentHashMap, so rule classes of a model load
 * through that model's loader. updateMap derives the key from a rule source file name, builds a
 * new loader over the class directory, swaps it in and then calls removeFiles on the replaced
 * loader. loadClass and getClassLoader look loaders up by key, and loadClass returns null when a
 * model has none.
 */
package com.selnolia.apps.configurator.util;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomClassLoaderContext
{
	private static final YFCLogCategory log = YFCLogCategory.instance(CustomClassLoaderContext.class);

	private Map modelToRuleClassLoaderMap;
	
	public CustomClassLoaderContext()
	{
		modelToRuleClassLoaderMap = new ConcurrentHashMap();
	}
	
	public Class loadClass(String className, Long modelKey) throws ClassNotFoundException
	{
		RuleClassLoader ruleClassLoader = (RuleClassLoader)modelToRuleClassLoaderMap.get(modelKey);
		
		if (ruleClassLoader == null)
			return null;
		
		return ruleClassLoader.loadClass(className);
	}
	
	/**
	 * Replaces the class loader of the model that the java file belongs to.
	 * @param classDirName
	 * @param javaFileName
	 */
	public void updateMap(String classDirName, String javaFileName)
	{
		try
		{
			File javaFile = new File(javaFileName);
			String name = javaFile.getName();
			Long modelKey = toModelKey(name);
			RuleClassLoader oldRuleClassLoader = (RuleClassLoader)modelToRuleClassLoaderMap.get(modelKey);
			if (log.isVerboseEnabled())
				log.verbose("CL key=" + modelKey + ", oldRuleClassLoader=" + oldRuleClassLoader);
			File classDir = new File(classDirName);
			URL url = classDir.toURL();
			RuleClassLoader newRuleClassLoader = new RuleClassLoader(url, javaFile);
			if (log.isVerboseEnabled())
				log.verbose("CL key=" + modelKey + ", newRuleClassLoader=" + newRuleClassLoader);
			// The new loader is stored before the old one's files are removed, so later lookups
			// already find the new loader.
			modelToRuleClassLoaderMap.put(modelKey, newRuleClassLoader);
			if (oldRuleClassLoader != null)
				oldRuleClassLoader.removeFiles();
		}
		catch(MalformedURLException e)
		{
			log.warn(e);
		}
	}
	
	/**
	 * Convert the rule class name to the modelKey.
	 * @param ruleClassName
	 * @return the corresponding modelKey
	 */
	public static Long toModelKey(String ruleClassName)
	{
		Long modelKey = new Long(0);

		String[] fields = ruleClassName.split("_");
		// Example: "Rule_42_x.java" splits into Rule, 42 and x.java, giving 42; "Rule_42.java"
		// gives "42.java" and throws NumberFormatException, which updateMap does not catch.
		modelKey = Long.valueOf(fields[1]);

		return modelKey;
	}
	
	public RuleClassLoader getClassLoader(Long modelKey)
	{
		return (RuleClassLoader)modelToRuleClassLoaderMap.get(modelKey);
	}
}
