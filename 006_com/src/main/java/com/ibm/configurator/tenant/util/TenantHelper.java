package com.ibm.configurator.tenant.util;

import com.ibm.configurator.repository.adapter.RepositoryHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class TenantHelper
{
	/**
	 * Builds a class loader over the jar files in the tenant's repository
	 * directory.
	 */
	public static URLClassLoader getTenantClassLoader(String tenant)
    {
    	String tenantRepo = RepositoryHelper.getTenantRepoPath();
    	String orgRepoDir = tenantRepo + "/" + tenant;
    	File dir = new File(orgRepoDir);
    	
    	FilenameFilter filter = new FilenameFilter()
    		{
    			public boolean accept(File dir, String name)
    			{
    				return name.endsWith(".jar");
    			}
    		};
    	
    	// list returns null when the directory is missing or unreadable; that case yields no jars.
    	String[] jarFiles = dir.list(filter);
    	if (jarFiles == null) jarFiles = new String[0];
    	
    	URL[] urls = new URL[jarFiles.length];
    	int count = 0;

    	for(String jarFile : jarFiles)
    	{
			File absPath = new File(orgRepoDir + "/" + jarFile);
			
			// A jar whose URL cannot be built is skipped, leaving a null at the end of the array.
			try { urls[count++] = absPath.toURL(); } catch(MalformedURLException mex){}
    	}
    	    	
    	// The context class loader is the parent, so classes it can load take precedence over
    	// those in tenant jars.
    	return new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
    }
}
