package com.selnolia.apps.configurator.model;

import com.selnolia.api.apps.configurator.IItemBean;

import java.io.File;

/**
 * Caches a parsed model next to the last-modified time of its source file so that stale copies can
 * be found.
 */
public class ModelHolder {
	private long  modelTimeStamp = 0;
	private IItemBean	model = null;
	private String modelURL = null;

  	public ModelHolder() 
  	{
	}
	public ModelHolder( IItemBean model, String modelURL )
	{
		this.model = model;
		this.modelURL = modelURL;
	  	setTimeStamp();
	}
	
	public void setModel( IItemBean model )
	{
		this.model = model;
	}

	private void setTimeStamp()
    {
		modelTimeStamp = getTimeStamp();
    }

	/**
	 * Returns 0 when the path is not an existing regular file; a null URL makes new File throw.
	 */
	private long getTimeStamp() 
	{
	    long ts = 0;
	    File temp = new File( modelURL );
	    if (temp.exists() && temp.isFile())
	    {
	        ts = temp.lastModified();
	    }
	    return ts;
	}
	public void setModelURL( String modelURL )
	{
		this.modelURL = modelURL;
	}
	public String getModelURL()
	{
		return modelURL;
	}
	public long  getModelTimeStamp()
	{
		return modelTimeStamp;
	}
	
	/*
	 * get the IItemBean for the specified model, or null if
	 * the model has been modified since the cache.
	 */
	public IItemBean	getModel()
	{
		long nowFileTS = getTimeStamp();
		
		// model doesn't exist.
		if( nowFileTS == 0 )
			return model;
			
		// model unchanged ?
		if( nowFileTS == modelTimeStamp )
			return model;
		
		// model has been changed since it was cached.
		if( nowFileTS != modelTimeStamp )
		{
		}
		
		return null;
	}
}
