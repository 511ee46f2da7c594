/*
 * Each method builds a tenant-specific property key, reads an implementation class name from the
 * tenant's Properties, loads that class through the tenant's class loader and creates it with its
 * no-argument constructor. Missing properties, a missing or blank class name, or a load or
 * instantiation failure all return null rather than throwing. AdapterFactoryHelper turns that null
 * into an exception and leaves the tenant uncached.
 */
package com.ibm.configurator.adapter.impl;

import com.ibm.configurator.adapter.AdapterFactory;
import com.ibm.configurator.adapter.AdapterFactoryHelper;
import com.ibm.configurator.catalog.adapter.CatalogAdapter;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.pricing.adapter.PricingAdapter;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.tenant.util.TenantHelper;
import com.ibm.configurator.userauth.adapter.UserAuthAdapter;

import java.util.Properties;

/**
 * Loads the catalog, pricing and user authentication adapters, reading the
 * configured adapter classes from the tenant properties.
 */
public class DefaultAdapterFactory implements AdapterFactory {

	public DefaultAdapterFactory() {
	}

	@Override
	public CatalogAdapter getCatalogAdapter(String tenantId) {
		CatalogAdapter catAdapter = null;
		String key = null;
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		ConfiguratorLogger.debug(AdapterFactoryHelper.class, "props = "+props);
		if(props!=null){
			// The placeholder is filled in with the tenant id, so tenant "acme" reads the key
			// "cnfg.acme.catalog.adapter.impl".
			key = "cnfg.TENANTID.catalog.adapter.impl".replaceFirst("TENANTID", tenantId);
			ConfiguratorLogger.debug(AdapterFactoryHelper.class, "key = "+key);
			String adapterClass = props.getProperty(key);
			ConfiguratorLogger.debug(AdapterFactoryHelper.class, "adapterClass = "+adapterClass);
			// A blank or whitespace-only class name is treated like an absent one, and the method
			// returns null.
			if((adapterClass!=null)&&(adapterClass.trim().length()>0)) {
				try{
					// Passing false to forName loads the class without running its static
					// initializers; they run when newInstance creates the object. A class that
					// does not implement CatalogAdapter fails the cast with ClassCastException,
					// which this catch does not handle.
					catAdapter = (CatalogAdapter) Class.forName(adapterClass, false, TenantHelper.getTenantClassLoader(tenantId)).newInstance();
				}catch(IllegalAccessException | InstantiationException | ClassNotFoundException e){
					// The failure is logged and the adapter stays null.
					ConfiguratorLogger.error(getClass(), "Exception while loading adapter class " +e.getMessage(), e);
				}
			}
		}
		return catAdapter;
	}

	@Override
	public PricingAdapter getPricingAdapter(String tenantId) {
		PricingAdapter pricAdapter = null;
		String key = null;
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		if(props!=null){
			// Same key pattern for pricing; for tenant "acme" the key is
			// "cnfg.acme.pricing.adapter.impl".
			key = "cnfg.TENANTID.pricing.adapter.impl".replaceFirst("TENANTID", tenantId);
			String adapterClass = props.getProperty(key);
			if((adapterClass!=null)&&(adapterClass.trim().length()>0)) {
				try{
					pricAdapter = (PricingAdapter) Class.forName(adapterClass, false, TenantHelper.getTenantClassLoader(tenantId)).newInstance();
				}catch(IllegalAccessException | InstantiationException | ClassNotFoundException e){
					// Only the stack trace is printed; the method returns null.
					e.printStackTrace();
				}
			}
		}
		return pricAdapter;
	}

	@Override
	public UserAuthAdapter getUserAuthAdapter(String tenantId) {
		UserAuthAdapter uaAdapter = null;
		String key = null;
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		if(props!=null){
			// The user-authentication key follows the same pattern, with "userauth" as the middle
			// segment.
			key = "cnfg.TENANTID.userauth.adapter.impl".replaceFirst("TENANTID", tenantId);
			String adapterClass = props.getProperty(key);
			if((adapterClass!=null)&&(adapterClass.trim().length()>0)) {
				try{
					// The class is loaded through the tenant's class loader, as in the catalog and
					// pricing methods.
					uaAdapter = (UserAuthAdapter) Class.forName(adapterClass, false, TenantHelper.getTenantClassLoader(tenantId)).newInstance();
				}catch(IllegalAccessException | InstantiationException | ClassNotFoundException e){
					e.printStackTrace();
				}
			}
		}
		return uaAdapter;
	}

}
