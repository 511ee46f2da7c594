package com.ibm.configurator.catalog.adapter;

//** This class represents a catalog entry which can be a Category or Item or Bundle.
public interface CatalogItem {
    /**
     * These are the only type codes defined here, and setType does not check its argument, so any
     * other int can be stored and read back unchanged.
     */
    public static final int CATEGORY = 1;
    public static final int ITEM = 2;
    public static final int BUNDLE = 3;
    
    //** Returns type of this catalog entry
    public int getType();

    //** Sets type of this catalog entry
    public void setType(int type);

    //** Returns sku value for this catalog entry
    public String getSku();

    //** Sets sku value for this catalog item
    public void setSku(String sku);
    
    //** Returns name for this catalog item
    public String getName();

    //** Sets name for this catalog item
    public void setName(String name);
    
    //** Returns description for this catalog item
    public String getDescription();
    
    //** Sets description for this catalog item
    public void setDescription(String desc);
    
    //** Returns long description for this catalog item
    public String getLongDescription();
    
    //** Sets long description for this catalog item
    public void setLongDescription(String desc);
    
    /**
     * The is-prefixed getters return String, not boolean, so callers must compare the text
     * themselves; null means the value was never set.
     */
    public String getKitCode();
    public String getIsModelItem();
    public String getIsConfigurable();
    public void setKitCode(String kitCode);
    public void setIsModelItem(String isModelItem);
    public void setIsConfigurable(String isConfigurable);
    public String getCategoryDomainKey();
    public String getCategoryID();
    public String getCategoryKey();
    public String getCategoryPath();
    public String getOrganizationCode();
    public String getParentCategoryKey();
    public String getShortDescription();
    public void setCategoryDomainKey(String strCategoryDomainKey);
    public void setCategoryID(String strCategoryID);
    public void setCategoryKey(String strCategoryKey);
    public void setCategoryPath(String strCategoryPath);
    public void setOrganizationCode(String strOrganizationCode);
    public void setParentCategoryKey(String strParentCategoryKey);
    public void setShortDescription(String strShortDescription);
    
    /**
     * UOM is spelled in upper case here, while PriceItem spells the same idea getUom and setUom.
     */
    public void setUOM(String uom);
    public String getUOM();
    
    public void setProductId(String productId);
    public String getProductId();
    /**
     * Takes the parent's product id, so it is the link getChildProducts callers can follow from a
     * child up to its parent.
     */
    public void setParentProductId(String productId);
    public String getParentProductId();

    /**
     * Gets the itemKey
     * @return the itemKey
     *          itemKey
     */
    public String getItemKey();
    
    /**
     * Sets the itemKey
     * @param itemKey 
     *          itemKey
     */
    public void setItemKey(String itemKey);
}
