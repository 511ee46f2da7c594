package com.ibm.configurator.pricing.adapter;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * PricingAdapter interface instances are used to obtain or manage
 * pricing information. New implementations of this
 * interface can be added to extend or change the default behavior.
 *  
 * @see PriceItem
 */
public interface PricingAdapter {

    /**
     * Gets the prices for a list of model item instances and selected options.
     *
     * @param selectionsVector The <code>List of PriceItem</code> representing the model item instances and selected options.
     * @param organizationCode The organization code.
     * @param localeCode The locale code (language_country).
     * @param effectiveDate The effective date.
     * @param currencyCode The currency code.
     * @param customerId The customer ID.
     * @param buyerUserId The buyer's user ID.
     * @param properties The key and value pairs to be stored as call parameters.
     *
     * @return List of <code>PriceItem</code> representing model item instance and options with their prices.
     * @throws Exception
     *
     * @see PriceItem
     */
    public List<PriceItem> getItemPrices(List<PriceItem> selectionsVector, String organizationCode, String localeCode, Timestamp effectiveDate, String currencyCode, String customerId, String buyerUserId, Map<String, String> properties)
            throws Exception;

    /**
     * This method validates if the currency is valid in the given organization code.
     *
     * @param currencyCode  The currency code.
     * @param organizationCode The organization code.
     * @return true  if the currency is valid.
     * @return false if the currency is not valid.
     * @throws Exception
     *
     */
    public boolean validateCurrency(String currencyCode, String organizationCode)
            throws Exception;
}
