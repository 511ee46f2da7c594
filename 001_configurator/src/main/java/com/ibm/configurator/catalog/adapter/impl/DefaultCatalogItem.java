/*
 * Holds one catalog entry as a plain mutable bean behind the CatalogItem interface. Each setter
 * stores its argument as given and the matching getter returns it, with no checks, copies or
 * derived values. Every field starts null and type starts at 0, which matches none of the
 * CATEGORY, ITEM or BUNDLE codes until setType is called.
 */
package com.ibm.configurator.catalog.adapter.impl;

import com.ibm.configurator.catalog.adapter.CatalogItem;

/**
 * Implements a Default Catalog Item.
 *
 */
public class DefaultCatalogItem
        implements CatalogItem {

    /**
     * Stays 0 until setType is called, so a new item reports no known entry type.
     */
    private int type;
    private String sku;
    private String name;
    private String description;
    private String longDescription;
    private String kitCode;
    /**
     * isModelItem and isConfigurable are held as strings rather than booleans, so whatever text a
     * caller sets, including null, comes back unchanged.
     */
    private String isModelItem;
    private String isConfigurable;
    private String categoryDomainKey;
    private String categoryID;
    /**
     * categoryKey, parentCategoryKey and categoryPath are set independently, and nothing here
     * checks that they agree with one another.
     */
    private String categoryKey;
    private String categoryPath;
    private String organizationCode;
    private String parentCategoryKey;
    private String shortDescription;
    /**
     * Read and written through getUOM and setUOM, spelled in upper case unlike the other
     * accessors.
     */
    private String uom;
    private String productId;
    private String parentProductId;

    /**
     * itemKey, sku and productId are separate fields, and setting one never changes the others.
     */
    private String itemKey;

    /**
     * Returns sku
     *
     * @return
     */
    public String getSku() {
        return this.sku;
    }

    /**
     * Sets sku
     *
     * @param sku
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Returns name
     *
     * @return
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets name
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns description
     *
     * @return
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets description
     *
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns long description
     *
     * @return
     */
    public String getLongDescription() {
        return this.longDescription;
    }

    /**
     * Sets long description
     *
     * @param longDescription
     */
    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * Returns type
     *
     * @return
     */
    public int getType() {
        return this.type;
    }

    /**
     * Sets type
     *
     * @param type
     */
    public void setType(int type) {
        // Any int is accepted, so values outside 1 to 3 are stored and returned as they are.
        this.type = type;
    }

    @Override
    public String getKitCode() {
        return this.kitCode;
    }

    @Override
    public String getIsModelItem() {
        return this.isModelItem;
    }

    @Override
    public String getIsConfigurable() {
        return this.isConfigurable;
    }

    @Override
    public void setKitCode(String kitCode) {
        this.kitCode = kitCode;
    }

    @Override
    public void setIsModelItem(String isModelItem) {
        this.isModelItem = isModelItem;
    }

    @Override
    public void setIsConfigurable(String isConfigurable) {
        this.isConfigurable = isConfigurable;
    }

    public String getCategoryDomainKey() {
        return categoryDomainKey;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getParentCategoryKey() {
        return parentCategoryKey;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Each category setter stores its argument directly, so a later setter call replaces the
     * earlier value with nothing kept.
     */
    public void setCategoryDomainKey(String strCategoryDomainKey) {
        this.categoryDomainKey = strCategoryDomainKey;
    }

    public void setCategoryID(String strCategoryID) {
        this.categoryID = strCategoryID;
    }

    public void setCategoryKey(String strCategoryKey) {
        this.categoryKey = strCategoryKey;
    }

    public void setCategoryPath(String strCategoryPath) {
        this.categoryPath = strCategoryPath;
    }

    public void setOrganizationCode(String strOrganizationCode) {
        this.organizationCode = strOrganizationCode;
    }

    public void setParentCategoryKey(String strParentCategoryKey) {
        this.parentCategoryKey = strParentCategoryKey;
    }

    public void setShortDescription(String strShortDescription) {
        this.shortDescription = strShortDescription;
    }

    public void setUOM(String uom) {
        this.uom = uom;
    }

    public String getUOM() {
        return this.uom;
    }
    
    public void setProductId(String productId) {
        this.productId = productId;
    }
    
    public String getProductId() {
        return this.productId;
    }
    
    /**
     * The parameter is named productId, but only parentProductId changes here and productId keeps
     * its earlier value.
     */
    public void setParentProductId(String productId) {
        this.parentProductId = productId;
    }
    
    public String getParentProductId() {
        return this.parentProductId;
    }

    /**
     * Gets the itemKey
     * @return the itemKey
     *          itemKey
     */
    public String getItemKey() {
        return itemKey;
    }

    /**
     * Sets the itemKey
     * @param itemKey
     *          itemKey
     */
    public void setItemKey(String itemKey) {
        // The last value set wins, and passing null clears the key.
        this.itemKey = itemKey;
    }
}
