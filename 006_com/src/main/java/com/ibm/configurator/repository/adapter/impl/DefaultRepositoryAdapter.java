package com.ibm.configurator.repository.adapter.impl;

import com.ibm.configurator.repository.adapter.RepositoryAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * This class is the default implementation of RepositoryAdapter, which will be
 * used by the configurator.
 * 
 * The repository paths are read from <base path>/repository.properties, which
 * can look as follows
 * 
 * ModelRepository=/dummyRepo/models PropertyRepository=/dummyRepo/properties
 * RuleRepository=/dummyRepo/rules TenantRepository=/dummyRepo/tenants
 * ExtensionsRepository=/dummyRepo/extensions
 * 
 * In case repository.properties is not present or any one of the settings is
 * missing, the default is <base path>/models, /properties, /rules, /tenants
 * or /extensions.
 * 
 * The base path is <-Dconfigurator.repository.path>/omniconfigurator if that
 * property is set and the path exists, otherwise <user.home>/omniconfigurator.
 */
public class DefaultRepositoryAdapter implements RepositoryAdapter
{
	public DefaultRepositoryAdapter() {
		super();
	}

	/**
	 * The repository configuration file is read again on each call, so edits to it apply to the
	 * next lookup without a restart.
	 */
	private Properties getRepositoryPathProperties()
	{
		Properties props = new Properties();
		String repoConfigFile = getRepositoryConfigFile();
		// When repository.properties is missing or unreadable, every lookup falls back to its
		// default path.
		if (fileExist(repoConfigFile)) {
			try
			{
				FileInputStream fis = new FileInputStream(repoConfigFile);
				props.load(fis);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // else if repository.properties is not there assume default locations
		return props;
	}

	public String getModelRepositoryPath()
	{
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("ModelRepository", getDefaultModelRepoPath());
		return repoPath;
	}

	public String getRuleRepositoryPath()
	{
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("RuleRepository", getDefaultRuleRepoPath());
		return repoPath;
	}

	public String getPropertyRepositoryPath()
	{
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("PropertyRepository", getDefaultPropertyRepoPath());
		return repoPath;
	}

	public String getTenantRepositoryPath()
	{
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("TenantRepository", getDefaultTenantRepoPath());
		return repoPath;
	}

	private String getDefaultRepositoryBasePath()
	{
		String repoPath = null;
		// A configured base path is used only if the system property is non-blank and names an
		// existing path; otherwise user.home is used.
		if (getConfiguredRepositoryBasePath() != null) {
			repoPath = getConfiguredRepositoryBasePath();
		} else {
			repoPath = System.getProperty("user.home");
			repoPath = buildRepoPath(repoPath);
		}
		return repoPath;
	}

	protected String getRepositoryConfigFile()
	{
		// The config file lives under the resolved base path, so changing
		// configurator.repository.path also changes where repository.properties is looked up.
		return getDefaultRepositoryBasePath() + "/repository.properties";
	}

	protected String getDefaultModelRepoPath()
	{
		return getDefaultRepositoryBasePath() + "/models";
	}

	protected String getDefaultPropertyRepoPath()
	{
		return getDefaultRepositoryBasePath() + "/properties";
	}

	protected String getDefaultRuleRepoPath()
	{
		return getDefaultRepositoryBasePath() + "/rules";
	}

	protected String getDefaultTenantRepoPath()
	{
		return getDefaultRepositoryBasePath() + "/tenants";
	}

	protected String getDefaultExtensionsRepoPath()
	{
		return getDefaultRepositoryBasePath() + "/extensions";
	}

	private boolean fileExist(String fileName)
	{
		File f = new File(fileName);
		return f.exists();
	}

	public String getExtensionsRepoPath()
	{
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("ExtensionsRepository", getDefaultExtensionsRepoPath());
		return repoPath;
	}

	/**
	 * Returns the repository base path configured with
	 * -Dconfigurator.repository.path=<repo path>
	 * 
	 * @return the base path, or null if the property is not set or the path
	 *         does not exist
	 */
	private String getConfiguredRepositoryBasePath()
	{
		String configuredRepoPath = System.getProperty("configurator.repository.path");
		// The existence check runs on the raw property value, before "/omniconfigurator" is
		// appended, so the omniconfigurator subdirectory itself need not exist.
		if (configuredRepoPath != null && configuredRepoPath.trim().length() > 0 && fileExist(configuredRepoPath)) {
			return buildRepoPath(configuredRepoPath);
		}
		return null;
	}

	private String buildRepoPath(String path)
	{
		// Backslashes become forward slashes so Windows paths join cleanly with the "/" suffixes,
		// e.g. "C:\\Users\\a" becomes "C:/Users/a/omniconfigurator".
		path = path.replaceAll("\\\\", "/");
		path = path + "/omniconfigurator";
		return path;
	}

}
