package com.selnolia.apps.configurator.pricing;

import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.appservices.configuredItem.AdditionalLinePrice;
import com.ibm.configurator.adapter.AdapterFactoryHelper;
import com.ibm.configurator.pricing.adapter.PriceItem;
import com.ibm.configurator.pricing.adapter.PricingAdapter;
import com.ibm.configurator.pricing.adapter.impl.DefaultPriceItem;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The pricer of an organization that has a pricing adapter of its own (a tenant of
 * AdapterFactoryHelper): the queued line items are priced by that adapter, for the organization,
 * customer and currency of the configuration and the locale of the context. An item
 * it prices is entitled, as is every item when entitlements are ignored, and takes the price, line
 * price and additional prices that SetEntitlement applies.
 */
public class TenantPricer extends BasePricer
{
	private static final YFCLogCategory log = YFCLogCategory.instance(TenantPricer.class);

	private final PricingAdapter m_adapter;
	private final String m_organizationCode;
	private final String m_customerId;
	private final String m_currency;

	public TenantPricer(PricingAdapter adapter, String organizationCode, String customerId, String currency)
	{
		m_adapter = adapter;
		m_organizationCode = organizationCode;
		m_customerId = customerId;
		m_currency = currency;
	}

	/**
	 * The pricer of the organization, or null when no pricing adapter is configured for it.
	 */
	public static TenantPricer getPricer(String organizationCode, String customerId, String currency)
	{
		// No organization means no pricer, and no adapter lookup.
		if (organizationCode == null)
			return null;
		try {
			// Any failure of the lookup counts as "no adapter" and is logged only at verbose
			// level.
			return new TenantPricer(AdapterFactoryHelper.getPricingAdapter(organizationCode),
			                        organizationCode, customerId, currency);
		} catch (Exception e) {
			log.verbose("No pricing adapter for " + organizationCode + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Items are matched to prices by path, so queued paths must be unique. Of two priced entries
	 * with one path, the later wins.
	 */
	@Override
	public ArrayList<IPriceItem> checkPrices(YTimestamp configurationDate, boolean ignoreCustomerEntitlments)
	{
		List<PriceItem> lines = new ArrayList<PriceItem>();
		for (IPriceItem queued : m_priceCheck) {
			DefaultPriceItem line = new DefaultPriceItem();
			line.setPath(queued.getPath());
			line.setSku(queued.getSKU());
			line.setUom(queued.getUOM());
			line.setQuantity(queued.getQuantity());
			lines.add(line);
		}
		// The context must be a ConfiguratorContext. The locale goes to the adapter as a string,
		// e.g. "en_US".
		Locale locale = ((ConfiguratorContext) ContextHolder.get()).getCurrentLocale();
		Map<String, PriceItem> prices = new HashMap<String, PriceItem>();
		try {
			List<PriceItem> priced = m_adapter.getItemPrices(lines, m_organizationCode, locale.toString(), configurationDate,
			        m_currency, m_customerId, null, null);
			// A null result prices nothing, so every item is unentitled unless entitlements are
			// ignored.
			for (int i = 0; priced != null && i < priced.size(); i++)
				prices.put(priced.get(i).getPath(), priced.get(i));
		} catch (Exception e) {
			log.error("Pricing failed for " + m_organizationCode, e);
			// On failure, null is returned and the queued items are left unchanged.
			return null;
		}
		for (IPriceItem item : m_priceCheck) {
			PriceItem price = prices.get(item.getPath());
			// An unpriced item that is entitled only because entitlements are ignored keeps its
			// earlier prices.
			item.setIsEntitled(ignoreCustomerEntitlments || price != null);
			if (price != null) {
				item.setPrice(price.getPrice());
				item.setLine_Price(price.getLinePrice());
				item.setAdditionalLinePrices(additionalLinePrices(price));
			}
		}
		// The queued list itself, changed in place.
		return m_priceCheck;
	}

	/** The additional prices by price type, as SetEntitlement reads them. */
	private static List<IAdditionalLinePrice> additionalLinePrices(PriceItem price)
	{
		List<IAdditionalLinePrice> ret = new ArrayList<IAdditionalLinePrice>();
		// A null list of additional prices gives an empty list, which replaces the item's earlier
		// ones.
		for (int i = 0; price.getAdditionalLinePrices() != null && i < price.getAdditionalLinePrices().size(); i++) {
			// Fully qualified because AdditionalLinePrice already names the imported class.
			com.ibm.configurator.pricing.adapter.AdditionalLinePrice given = price.getAdditionalLinePrices().get(i);
			AdditionalLinePrice alp = new AdditionalLinePrice();
			alp.setPriceTypeName(given.getPriceTypeName());
			alp.setPrice(given.getPrice());
			ret.add(alp);
		}
		return ret;
	}
}
