/*
 * Holds a parser shared by all instances, a table mapping type codes "0", "1" and "2" to "model",
 * "ocg" and "oig", and a model directory, and turns absolute model file paths into paths relative
 * to a base.
 */
package com.selnolia.api.apps.configService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BaseService 
{
	protected static ModelParser m_parser = new ModelParser();
	
	protected Map m_typeMap = new HashMap();
	protected String m_modelDir = null;
	
	public BaseService(String modelDir)
	{
		m_typeMap.put("0", "model");
		m_typeMap.put("1", "ocg");
		m_typeMap.put("2", "oig");
		
		m_modelDir = modelDir;
	}
	
	/**
	 * An unknown code returns null.
	 */
	public String getModelType(String type)
	{
		return ((String)m_typeMap.get(type));
	}
	
	protected String constructPath(String baseURL, File modelFile)
	{
		String modelPath = modelFile.getAbsolutePath();
		
		// If baseURL occurs anywhere in the path, its length is cut from the front, backslashes
		// become slashes and one leading slash is dropped; otherwise the absolute path is returned
		// unchanged.
		if(modelPath.indexOf(baseURL) >= 0)
		{
			modelPath = modelPath.substring(baseURL.length()).replace('\\', '/');
			
			if(modelPath.startsWith("/"))
			{
				modelPath = modelPath.substring(1);
			}
		}

		return modelPath;
	}
}
