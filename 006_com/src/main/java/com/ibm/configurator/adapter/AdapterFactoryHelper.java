/*
 * Resolves each tenant's catalog, pricing and user-authentication adapters through an
 * AdapterFactory obtained from OMWrapper.getObject, calling the factory only when the tenant's
 * cache entry is missing. Only non-null adapters are cached, so a tenant with no usable adapter
 * makes the factory run again on every call, and the getter then throws. The reset methods drop
 * cached entries, so the next getter call asks the factory again and picks up whatever it now
 * returns.
 */
package com.ibm.configurator.adapter;

import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.catalog.adapter.CatalogAdapter;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.pricing.adapter.PricingAdapter;
import com.ibm.configurator.userauth.adapter.UserAuthAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Static caches hold one adapter of each kind per tenant; the maps are plain HashMaps guarded
 * by the class lock around get and put.
 */
public class AdapterFactoryHelper {
	/**
	 * Created lazily by getInstance; it holds no state, since every cache and getter is static.
	 */
	private static AdapterFactoryHelper instance;
	private static Map<String, CatalogAdapter> catalogAdapterCache = new HashMap<String, CatalogAdapter>();
	private static Map<String, PricingAdapter> pricingAdapterCache = new HashMap<String, PricingAdapter>();
	private static Map<String, UserAuthAdapter> userAuthAdapterCache = new HashMap<String, UserAuthAdapter>();
	
	private AdapterFactoryHelper() {
	}

	/**
	 * Removing a tenant that was never cached does nothing; the other tenants' adapters stay in
	 * place.
	 */
	public static synchronized void resetAdapterCacheForTenant(String tenant){
		catalogAdapterCache.remove(tenant);
		pricingAdapterCache.remove(tenant);
		userAuthAdapterCache.remove(tenant);
	}
	
	public static synchronized void resetAdapterCache(){
		catalogAdapterCache.clear();
		pricingAdapterCache.clear();
		userAuthAdapterCache.clear();
	}
	
	public static synchronized AdapterFactoryHelper getInstance() {
		if (instance == null) {
			instance = new AdapterFactoryHelper();
		}
		return instance;
	}

	/**
	 * Cache-first lookup: for tenant "t1", the first call asks the factory and stores the adapter,
	 * and later calls return that same instance until a reset.
	 */
	public static synchronized UserAuthAdapter getUserAuthAdapter(String tenant) throws Exception{
		ConfiguratorLogger.entryTrace(AdapterFactoryHelper.class, "getUserAuthAdapter:"+tenant);
		UserAuthAdapter adapter = null;
			adapter = userAuthAdapterCache.get(tenant);
			if(adapter==null) {
				// The factory implementation is looked up again on every miss, not kept in a
				// field.
				AdapterFactory adapFactory = (AdapterFactory) OMWrapper.getObject(AdapterFactory.class);
				adapter = adapFactory.getUserAuthAdapter(tenant);
				ConfiguratorLogger.debug(AdapterFactoryHelper.class, "adapter = "+adapter, null);
				// A null result is not cached, so it is not remembered as a failure and the next
				// call retries the factory.
				if(adapter!=null) {
					userAuthAdapterCache.put(tenant,  adapter);
				}
			}
		ConfiguratorLogger.exitTrace(AdapterFactoryHelper.class, "getUserAuthAdapter:"+tenant+":"+adapter);
		// The exit trace runs before this check, so a failed lookup is still traced with a null
		// adapter.
		if(adapter==null) throw new Exception("Invalid adapter configured for tenant "+tenant);
		return adapter;
		
	}

	/**
	 * Same cache-then-factory flow as getUserAuthAdapter, using the catalog cache.
	 */
	public static synchronized CatalogAdapter getCatalogAdapter(String tenant) throws Exception{
		ConfiguratorLogger.entryTrace(AdapterFactoryHelper.class, "getCatalogAdapter:"+tenant);
		CatalogAdapter adapter = null;
			adapter = catalogAdapterCache.get(tenant);
			if(adapter==null) {
				AdapterFactory adapFactory = (AdapterFactory) OMWrapper.getObject(AdapterFactory.class);
				adapter = adapFactory.getCatalogAdapter(tenant);
				ConfiguratorLogger.debug(AdapterFactoryHelper.class, "adapter = "+adapter, null);
				if(adapter!=null) {
					catalogAdapterCache.put(tenant,  adapter);
				}
			}
		ConfiguratorLogger.exitTrace(AdapterFactoryHelper.class, "getCatalogAdapter:"+tenant+":"+adapter);
		if(adapter==null) throw new Exception("Invalid adapter configured for tenant "+tenant);
		return adapter;
	}

	/**
	 * Same flow again with the pricing cache; no debug line is logged after the factory call.
	 */
	public static synchronized PricingAdapter getPricingAdapter(String tenant) throws Exception{
		ConfiguratorLogger.entryTrace(AdapterFactoryHelper.class, "getPricingAdapter:"+tenant);
		PricingAdapter adapter = null;
			adapter = pricingAdapterCache.get(tenant);
			if(adapter==null) {
				AdapterFactory adapFactory = (AdapterFactory) OMWrapper.getObject(AdapterFactory.class);
				adapter = adapFactory.getPricingAdapter(tenant);
				if(adapter!=null) {
					pricingAdapterCache.put(tenant,  adapter);
				}
			}
		ConfiguratorLogger.exitTrace(AdapterFactoryHelper.class, "getPricingAdapter:"+tenant+":"+adapter);
		if(adapter==null) throw new Exception("Invalid adapter configured for tenant "+tenant);
		return adapter;
	}

}
