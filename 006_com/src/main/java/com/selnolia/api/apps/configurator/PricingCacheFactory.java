/*
 * Stores and looks up pricing cache entries in the cache named "configPricingCache", keyed by a
 * NewPricingCacheId built from model, currency, customer, enterprise, organization, configuration
 * date, the entitlement flag and a list of attribute values. get builds the key from its
 * arguments, while put builds it from the entry's own getters, so an entry stored by put is found
 * by a get whose eight arguments match those getter values.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.caching.ISelnoliaCache;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.List;

public class PricingCacheFactory {

    private static final YFCLogCategory log = YFCLogCategory.instance(PricingCacheFactory.class);
    
    public static IPricingCache get( String modelName,
                                     String currency,
                                     String customerId,
                                     String enterpriseCode,
                                     String organizationCode,
                                     YTimestamp configurationDate,
                                     boolean ignoreCustomerEntitlments,
                                     List<String> attrValues)
    {
        // This is the same cache name that put uses; both methods must share it for get to see
        // what put stored.
        ISelnoliaCache cache = CacheFactory.getCache( "configPricingCache" );
        
        NewPricingCacheId id = new NewPricingCacheId( modelName, 
                                                      currency,
                                                      customerId,
                                                      enterpriseCode,
                                                      organizationCode,
                                                      configurationDate,
                                                      ignoreCustomerEntitlments,
                                                      attrValues
                                                     );
        IPricingCache obj = null; 
        
        // Any exception from the lookup is logged and swallowed, leaving obj null, so a failing
        // cache looks the same to the caller as a miss.
        try {
            obj = (IPricingCache) cache.getObject( id );
	}
        catch (Exception ex ) {
             log.error("Error fetching cache item", ex);
        }
        
        // The guard skips building the message string when verbose logging is off.
        if (log.isVerboseEnabled()) {
            log.verbose("Looking up for pricing cache key : " + id.getLookupKey() + " returned: " + 
                        (obj==null?"null":"non-null object"));
        }
        		
        return obj;
    }
    
    public static void put(IPricingCache entry) {
        ISelnoliaCache cache = CacheFactory.getCache( "configPricingCache" );
        
        // The key is rebuilt from the entry itself, so the caller need not keep the id used at
        // lookup time.
        NewPricingCacheId id = new NewPricingCacheId( entry.getModelName(), 
        		                                      entry.getCurrency(),
                                                      entry.getCustomerId(),
                                                      entry.getEnterpriseCode(),
                                                      entry.getOrganizationCode(),
                                                      entry.getConfigurationDate(),
                                                      entry.ignoreCustomerEntitlements(),
                                                      entry.getAttributeValues()
                                                     );
        // Unlike the lookup in get, a failure here is not caught and reaches the caller.
        cache.setObject( id,entry);
    }

    
}
