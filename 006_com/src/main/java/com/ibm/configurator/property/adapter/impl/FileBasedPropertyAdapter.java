/*
 * Loads a tenant's settings from a properties file kept in that tenant's own folder under the
 * tenant repository path given by RepositoryHelper.
 */
package com.ibm.configurator.property.adapter.impl;

import com.ibm.configurator.property.adapter.PropertyAdapter;
import com.ibm.configurator.repository.adapter.RepositoryHelper;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * This class reads the property file from Repository and return a instance of
 * properties object.
 */
public class FileBasedPropertyAdapter implements PropertyAdapter
{

	public Properties getTenantProperties(String tenant)
	{
		Properties props = null;
		
		// A null or blank tenant returns null rather than an empty Properties.
		if (tenant != null && tenant.trim().length() > 0) {
			props = new Properties();
			
			try
			{
				// For tenant "acme" this opens <tenant repo>/acme/acme.properties; subclasses can
				// change the file name by overriding getTenantPropertiesFile.
				FileInputStream fis = new FileInputStream(RepositoryHelper.getTenantRepoPath() + "/" + tenant + "/" + getTenantPropertiesFile(tenant));
				props.load(fis);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
		return props;
	}

	protected String getTenantPropertiesFile(String tenant)
	{
		return tenant + ".properties";
	}

}
