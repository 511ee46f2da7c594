package com.ibm.configurator.catalog.adapter;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * CatalogAdapter interface instances are used to obtain or manage
 * catalog/entitlement information. New implementations of this
 * interface can be added to extend or change the default behavior.
 *
 */
public interface CatalogAdapter {

    /**
     * Get the entitlement information for a list of skus (products) for the specified parameters
     *
     * @param skuList  (List items as String)
     * @param customerId
     * @param organizationCode
     * @param effectiveDate
     * @param countryCode
     * @param currencyCode
     * @param excludeAccessDenied
     * @param properties (optional)
     * @return Map of entitlements (sku to allowed boolean)
     * @throws Exception
     */
    Map<String, Boolean> getEntitlements(List<String> skuList, String customerId, String organizationCode, Timestamp effectiveDate, String countryCode, String currencyCode, boolean excludeAccessDenied, Map<String, String> properties) throws Exception;



    /**
     * Get the  list of Category Domains for the specified organizationCode
     * @param organizationCode
     * @throws Exception
     */
    List<String> getCategoryDomainList(String organizationCode) throws Exception;



    /**
     * Obtains the list of categories and products based on the specified organizationCode, categoryDomainKey and categoryKey.
     * @param organizationCode
     * @param categoryDomainKey
     * @param categoryKey
     * @param languageCode
     * @return List
     * @throws Exception
     */
    List<CatalogItem> getProductCategoryAndProduct(String organizationCode, String categoryDomainKey, String categoryKey, String languageCode)throws Exception;


    /**
     * This method returns the list of child products for the specified parent product
     * @param parentProductId
     * @param organizationCode
     * @return List
     * @throws Exception
     */
    List<CatalogItem> getChildProducts(String parentProductId, String organizationCode) throws Exception;



    /**
     * Returns products for the input organizationCode, categoryDomainKey and categoryKey.
     * @param organizationCode
     * @param categoryDomainKey
     * @param categoryKey
     * @return List
     * @throws Exception
     */
    List<CatalogItem> getProducts(String organizationCode, String categoryDomainKey, String categoryKey)throws Exception;



    /**
     * Validate for the input customerId is valid in the input organizationCode
     * @param customerId
     * @param organizationCode
     * @return true  if the customerId is valid in the input organizationCode
     * @return false if the customerId is not valid in the input organizationCode
     */
    boolean validateCustomer(String customerId, String organizationCode)  throws Exception;



}
