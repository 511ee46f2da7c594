/*
 * Supplies fixed user details: both factories return a fresh instance, and the getters return
 * constants (null, empty strings, zero, true, or the role "OrderApprover"), except getLocaleName,
 * which reads the JVM default locale.
 */
package com.selnolia.apps.configurator.util;

import java.util.Locale;

/**
* Configurator user adapter
* To be used to get to information about the current user.
 */
public class ConfiguratorUserAdapter
{
	public static ConfiguratorUserAdapter getCurrentUser()
	{
		return new ConfiguratorUserAdapter();
	}
	
	public static ConfiguratorUserAdapter getEffectiveUser()
	{
		return new ConfiguratorUserAdapter();
	}
	
	public Long getPartnerKey()
	{
		return null;
	}
	
	public String getUserFullName()
	{
		return null;
	}
	
	public boolean canRequest(String key)
	{
		return true;
	}

	public String getLocaleName()
	{
		// Example: a default locale of en-US gives "en_US"; a locale with no country gives "en_".
		return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
	}
	
	public String getRoles()
	{
		return "OrderApprover";
	}
	
	public String getEmailAddress()
	{
		return "";
	}
	
	public String getFirstName()
	{
		return "";
	}
	
	public String getLastName()
	{
		return "";
	}
	
	public String getUserType()
	{
		return "";
	}
	
	public static Long getUserKey()
	{
		return new Long(0);
	}
	
	public static Long getCurrentCustomerType()
	{
		return new Long(0);
	}
	
	public static String getUserId()
	{
		return "";
	}
}
