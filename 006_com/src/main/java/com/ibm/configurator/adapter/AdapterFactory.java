/*
 * Contract for building a tenant's catalog, pricing and user-authentication adapters from its
 * tenant id; AdapterFactoryHelper treats a null return as failure.
 */
package com.ibm.configurator.adapter;

import com.ibm.configurator.catalog.adapter.CatalogAdapter;
import com.ibm.configurator.pricing.adapter.PricingAdapter;
import com.ibm.configurator.userauth.adapter.UserAuthAdapter;

public interface AdapterFactory {

	public CatalogAdapter getCatalogAdapter(String tenantId);

	public PricingAdapter getPricingAdapter(String tenantId);

	public UserAuthAdapter getUserAuthAdapter(String tenantId);

}
