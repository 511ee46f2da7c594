package com.selnolia.api.appservices.configuredItem;

import com.ibm.configurator.pricing.adapter.AdditionalLinePrice;

/**
 * An additional price of a line item (a price type with its price and lock), as the pricing
 * adapters hand it in.
 */
public interface IAdditionalLinePrice extends AdditionalLinePrice {
}
