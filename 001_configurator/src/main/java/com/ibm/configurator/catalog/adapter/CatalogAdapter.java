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
     * @param organizationCode
     * @param localeCode
     * @param effectiveDate
     * @param customerId
     * @param buyerUserId
     * @param ignoreCustomerEntitlements
     * @param properties (optional)
     * @return Map of entitlements (sku to allowed boolean)
     * @throws Exception
     */
    Map<String, Boolean> getEntitlements(List<String> skuList, String organizationCode, String localeCode, Timestamp effectiveDate, String customerId, String buyerUserId, boolean ignoreCustomerEntitlements, Map<String, String> properties) throws Exception;



    /**
     * Get the  list of Category Domains for the specified organizationCode
     * @param organizationCode
     * @throws Exception
     */
    List<String> getCategoryDomainList(String organizationCode) throws Exception;



    /**
     * Obtains the list of categories below parentCategoryKey and the products of categoryPath
     * (without a path, key may carry "parentCategoryKey:categoryPath").
     * @param key
     * @param parentCategoryKey
     * @param categoryPath
     * @param organizationCode
     * @return List
     * @throws Exception
     */
    List<CatalogItem> getProductCategoryAndProduct(String key, String parentCategoryKey, String categoryPath, String organizationCode)throws Exception;


    /**
     * This method returns the list of child products for the specified parent product
     * @param parentProductId
     * @param organizationCode
     * @return List
     * @throws Exception
     */
    List<CatalogItem> getChildProducts(String parentProductId, String organizationCode) throws Exception;



    /**
     * Returns the products whose id is sku (criteria null), or whose id, name or description
     * starts with it (criteria byId, byName or byDescription), in the input organizationCode.
     * @param sku
     * @param criteria
     * @param organizationCode
     * @return List
     * @throws Exception
     */
    List<CatalogItem> getProducts(String sku, String criteria, String organizationCode)throws Exception;



    /**
     * Validate for the input customerId is valid in the input organizationCode
     * @param customerId
     * @param organizationCode
     * @return true  if the customerId is valid in the input organizationCode
     * @return false if the customerId is not valid in the input organizationCode
     */
    boolean validateCustomer(String customerId, String organizationCode)  throws Exception;



}
