/*
 * All three methods take the same caller, xml, currency, country and localVar inputs, so an
 * adapter obtained from getPricingAdapter can be checked against those same inputs with
 * isValidPricingAdapter.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.context.ConfiguratorContext;

/**
 * Supplies pricing adapters and configurator contexts.
 */
public interface IConfiguratorPricingFactory {
	
	public IPricingAdapter getPricingAdapter(Object caller,
										  	 String xml,
										  	 String currency,
										  	 String country,
										  	 String localVar);
	
	public ConfiguratorContext getConfiguratorContext(Object caller,
	  	 String xml,
	  	 String currency,
	  	 String country,
	  	 String localVar);
	
	public boolean isValidPricingAdapter(IPricingAdapter adapter,
		  	 String xml,
		  	 String currency,
		  	 String country,
		  	 String localVar);

}
