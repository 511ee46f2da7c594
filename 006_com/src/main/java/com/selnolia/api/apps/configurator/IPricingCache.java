package com.selnolia.api.apps.configurator;

import com.pelmevel.yfc.date.YTimestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds priced items by configuration path, together with the context that the pricing adapter
 * needs.
 */
public interface IPricingCache
{

    String getCurrency();

    /**
     * Currency and model name describe the whole cache, not single items.
     */
    void setCurrency(String currency);
    
    String getModelName();
    
    void setModelName(String modelName);
    /**
     * The put method will add the specified IPriceItem to
     * the cache contents. Note that item keys are only
     * valid by including the path information.
     */
    public void put(IPriceItem aPriceItem);

    /**
     * The getSkuItems method will return an ArrayList IPriceItem
     * objects that have the sku specified in the parameter. If
     * no items match the selected SKU, it will return an empty
     * ArrayList.
     */
    public ArrayList getSkuItems(String sku);

    /**
     * The getItem method will return the IPriceItem object
     * that applies to the configuration item at the "path"
     * specified. If there is no such object, this method
     * will return null
     */
    public IPriceItem get (String path);


    /**
     * The remove method will remove the IPriceItem corresponding
     * to the supplied path from the cache and return the
     * IPriceItem that was removed. If the path is not
     * supplied, or doesn't exist in the cache, it will return
     * null;
     */
    public IPriceItem remove(String path);

    /**
     * The items method returns an ArrayList of all the IPriceItems
     * currently contained within this cache.
     */
    public ArrayList items();

    /**
     *  The size method returns the number of items contained
     *  within this priceCache.
     */
    public int size();

    /**
     * The getSKUs method returns a String array of all the distinct
     * SKUs contained within this pricing initiativeDescriptor.
     */
    public String[] getSKUs();

    /**
     * The getLastModified method returns the last time this
     * instance was modified. This will typically be compared
     * against the last modified time on a model file
     * to see whether the model has been updated since the
     * last priceInformation check.
     */
    public long getLastModified();
    
    /**
     * Set the last modified timestamp. It should be generated
     * using the following syntax:
     *
     * long lastModified = new Date().getTime();
     */
    public void setLastModified(long lastModified);

    /**
     * Set the customer ID for the current model. This value will be
     * passed to the pricing adapter and used as necessary.
     *
     * @param customerId a String that contains the customer ID for this pricing initiativeDescriptor.
     */
    public void setCustomerId(String customerId);

    /**
     * Return the customer ID for this pricing initiativeDescriptor.
     *
     * @return the customer ID associated with this pricing initiativeDescriptor. This method
     * will return null if the customer for this pricing initiativeDescriptor has not
     * yet been set (using the setCustomerId method.)
     */
    public String getCustomerId();

    /**
     * Set the enterprise code (for multitenant support)
     *
     * @param enterpriseCode a String containing the code for this pricing initiativeDescriptor.
     */
    public void setEnterpriseCode (String enterpriseCode);

    /**
     * Return the enterprise code for this pricing initiativeDescriptor.
     *
     * @return the enterprise code associated with this pricing initiativeDescriptor. This method
     * will return null if the enterprise code has not been set.
     */
    public String getEnterpriseCode();

    /**
     * Set the organization code for the current model. This value will be
     * passed to the pricing adapter and used as necessary.
     *
     * @param organizationCode a String that contains the organizationCode for
     * this pricing initiativeDescriptor.
     */
    public void setOrganizationCode(String organizationCode);

    /**
     * Return the current organization code for this pricing initiativeDescriptor.
     *
     * @return the organization code associated with this pricing initiativeDescriptor.
     * This method will return null if the pricing initiativeDescriptor has not yet had the
     * organization code set (using the setOrganizationCode() call.)
     */
    public String getOrganizationCode();

    /**
     * This method will set the effective date for all prices and entitlements.
     * @param configurationDate
     */
    public void setConfigurationDate (YTimestamp configurationDate);
    
    /**
     * This is the effective date set by setConfigurationDate.
     */
    public YTimestamp getConfigurationDate();

    /**
     * When ignoreCustomerEntitlements is set to true, the returned
     * data will always indicate that the customer is entitled to various
     * SKUs in the model.
     */
    void setIgnoreCustomerEntitlements(boolean ignoreCustomerEntitlements);

    /**
     * Reports the flag set by setIgnoreCustomerEntitlements.
     */
    boolean ignoreCustomerEntitlements();
    
    /**
     * List of attribute values kept with the cache.
     */
    public void setAttributeValues(List<String> attributeValues);
    
    public List<String> getAttributeValues();


}
