package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.appservices.rulesEngine.ListType;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;

/**
* Simple utility class
 */
public class ConfigUtils
{
	private static final YFCLogCategory log = YFCLogCategory.instance(ConfigUtils.class);

	public static String getProperty(String propName, String defaultValue)
	{
		String property = ConfiguratorContext.getProperty(propName);

		// A ConfiguratorContext value wins over the system property; defaultValue applies only
		// when both are null.
		if (property == null) property = System.getProperty(propName, defaultValue);
		return property;
	}

	/*
	Adds the user related properties (firstname, lastname, etc) to result.
	@param result is the collection to add the properties to
	@param user is the user whose properties are added
	@param prefix is prepended to each property name
	*/
	private static void buildProperties(ArrayList result, ConfiguratorUserAdapter user, String prefix)
	{
		// A null user adds nothing, and an exception partway through leaves the properties already
		// added in result.
		if (user != null)
		{
			try
			{
				ConfigProperty prop;
				String email = user.getEmailAddress();
				String firstName = user.getFirstName();
				String lastName = user.getLastName();
				String userType = user.getUserType();
				String roleNames = user.getRoles();
				
				prop = new ConfigProperty(prefix + "EMAIL ADDRESS", email, 0);
				result.add(prop);
				prop = new ConfigProperty(prefix + "FIRST NAME", firstName, 0);
				result.add(prop);
				prop = new ConfigProperty(prefix + "LAST NAME", lastName, 0);
				result.add(prop);
				// Roles are stored as a ListType of type 2, while the other properties are strings
				// of type 0.
				prop = new ConfigProperty(prefix + "ROLES", new ListType("roles", roleNames), 2);
				result.add(prop);
				prop = new ConfigProperty(prefix + "TYPE", userType, 0);
				result.add(prop);
			}
			
			catch(Exception ex)
			{
				log.error("error", ex);
			}
		}
	}

	/*
	@return a collection of user related properties (firstname, lastname, etc).
	*/
	public static ArrayList getUserProperties()
	{
		ArrayList result = new ArrayList();
		ConfiguratorUserAdapter currentUser = ConfiguratorUserAdapter.getCurrentUser();
		ConfiguratorUserAdapter effectiveUser = ConfiguratorUserAdapter.getEffectiveUser();
		
		try
		{
			// Both USER: and EFFUSER: sets are built; EFFUSER: falls back to the current user when
			// there is no effective user.
			if (currentUser != null)
			{
				buildProperties(result, currentUser, "USER: ");
			}
			if (effectiveUser != null)
			{
				buildProperties(result, effectiveUser, "EFFUSER: ");
			}
			else if (currentUser != null)
			{
				buildProperties(result, currentUser, "EFFUSER: ");
			}
		}
		
		catch(Exception ex)
		{
			log.error("error", ex);
		}
		
		return result;
	}
}
