package com.selnolia.apps.configurator.util;

/**
 * Configurator partner adapter
 * To be used to get to information about the current partner.
 */
public class ConfiguratorPartnerAdapter
{
	/**
	 * Each call returns a new, empty adapter, so two results are never the same instance.
	 */
	public static ConfiguratorPartnerAdapter getCurrentPartner()
	{
		return new ConfiguratorPartnerAdapter();
	}
	
	public static ConfiguratorPartnerAdapter getEffectivePartner()
	{
		return new ConfiguratorPartnerAdapter();
	}
	
	public Long getPartnerKey()
	{
		// Always null; callers must handle a missing partner key.
		return null;
	}
	
	public static String getCurrentPartnerName()
	{
		return null;
	}
	
	public static String getPartnerId()
	{
		return "";
	}
}
