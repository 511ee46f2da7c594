package com.selnolia.apps.configurator.pricing;

import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingAdapter;
import com.selnolia.apps.configurator.util.PriceItem;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.ArrayList;

/* 
Base implementation of an IPricingAdapter.
*/
public class BasePricer implements IPricingAdapter
{
	/**
	 * Holds one PriceItem per addLineItem call, in call order; size() reports its length.
	 */
	protected ArrayList<IPriceItem> m_priceCheck = new ArrayList<IPriceItem>();
	
	/* 
	Called by a rule when it matches and wants a price.
	@param path is the path to the option_type_id/OptionID/option_specific_value such as: DELL_LAPTOP_OPTION/Memory/4GB
	@param sku is the sku of the item such as Micron-1054
	@param q is the quantity
	@param uom is the unit of measure such as "EACH"
	*/
	@Override
	public void addLineItem(String path, String sku, int q, String uom)
	{
		PriceItem p = new PriceItem();
		p.setPath(path);
		p.setSKU(sku);
		p.setUOM(uom);
		p.setQuantity(Double.valueOf(q));
		m_priceCheck.add(p);
	}
	
	/*
	Called by the configurator engine to perform the pricing.
	@param configurationDate is the date of the configuration
	@param ignoreCustomerEntitlments is true if entitlements should be ignored
	@return an ArrayList containing IPriceItem objects
	*/
	@Override
	public ArrayList<IPriceItem> checkPrices(YTimestamp configurationDate, boolean ignoreCustomerEntitlments)
	{
		// This base version always returns null whatever has been queued, so callers must handle a
		// null result.
		return null;
	}

	/*
	@return number of items to price
	*/
	@Override
	public int size()
	{
		return m_priceCheck.size();
	}
}
