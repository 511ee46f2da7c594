/*
 * Holds property key names for tenant settings; each key contains the literal segment TENANTID.
 */
package com.ibm.configurator.tenant.util;

public class TenantPropertyConstants {
	public static final String PRICE_CACHE_ADDITIONAL_PARAM_NAME = "cnfg.TENANTID.priceandentitlement.cache.additional.param.name";
	public static final String DONT_SEARCH_MODEL_WITH_ORG_CODE = "cnfg.TENANTID.dont.search.model.with.org.code";
}
