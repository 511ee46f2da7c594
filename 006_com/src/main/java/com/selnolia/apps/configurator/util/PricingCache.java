package com.selnolia.apps.configurator.util;

import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.pelmevel.yfc.date.YTimestamp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used to carry the selected price list to users of the pricing
 * utilities.
 */
public class PricingCache implements IPricingCache, Serializable {

  /**
   * Items are keyed by path; a second put with the same path replaces the entry here.
   */
  private HashMap<String, IPriceItem>       m_map           = new HashMap<String, IPriceItem>();
  /**
   * Each SKU maps to every item put under it, so several paths may share one SKU list.
   */
  private HashMap<String, ArrayList<IPriceItem>> m_skuMap        = new HashMap<String, ArrayList<IPriceItem>>();

  private long                   m_lastModified  = 0;
  private String                 m_modelName     = null;
  private String                 m_currencyName  = null;
  private String                 m_customerId    = null;
  private String                 m_enterpriseCode= null;
  private String                 m_organizationCode   = null;
  private YTimestamp               m_configurationDate    = null;
  private Boolean                m_ignoreCustEntitl = null;
  private List<String>                 m_attrValues        = null;

  /**
   * Adds the item by its path and records it under its SKU.
   */
  @Override
  public synchronized void put(IPriceItem item) {
    ArrayList<IPriceItem> skuList = null;
    IPriceItem old = m_map.put(item.getPath(), item);
    if (old != null && (skuList = m_skuMap.get(old.getSKU())) != null) {
      skuList.remove(old);
    }
    // The SKU list is created on first use, so a SKU key exists only after an item with that SKU
    // has been put.
    if ((skuList = m_skuMap.get(item.getSKU())) == null) {
      skuList = new ArrayList<IPriceItem>();
      m_skuMap.put(item.getSKU(), skuList);
    }
    // An item replaced under the same path has already been taken out of its SKU list above, so
    // the SKU lists follow the path map.
    skuList.add(item);
  }

  @Override
  public synchronized IPriceItem get(String path) {
    return m_map.get(path);
  }

  /**
   * Removes the item stored under the path, also from its SKU list.
   */
  @Override
  public synchronized IPriceItem remove(String path) {
    IPriceItem item = m_map.remove(path);
    ArrayList<IPriceItem> skuList = null;
    // The SKU key stays in the map even when its list becomes empty, so getSKUs can still return
    // it.
    if (item != null && (skuList = m_skuMap.get(item.getSKU())) != null) {
      // Only the first matching entry of the list is removed, matched by equals.
      skuList.remove(item);
    }

    return item;
  }

  @Override
  public synchronized ArrayList<IPriceItem> items() {
    // A new list is built, so callers may change it without touching the cache.
    return new ArrayList<IPriceItem>(m_map.values());
  }

  @Override
  public synchronized int size() {
    return m_map.size();
  }

  @Override
  public synchronized String[] getSKUs() {

    ArrayList<String> skus = null;
    String[] ret = null;
    // The SKUs are copied out of the map under the lock, so the returned array does not follow
    // later puts.
    skus = new ArrayList<String>(m_skuMap.keySet());
    ret = new String[skus.size()];
    for (int i=0; i<skus.size(); i++) {
      String sku = skus.get(i);
      ret[i] = sku;
    }

    return ret;
  }

  @Override
  public synchronized long getLastModified() {
    return m_lastModified;
  }

  @Override
  public synchronized void setLastModified(long lastModified) {
    m_lastModified = lastModified;
  }

  @Override
  public synchronized ArrayList getSkuItems(String sku) {
    // This hands out the live internal list, not a copy; it is null for a SKU never put.
    ArrayList skuList = (ArrayList) m_skuMap.get(sku);
    return skuList;
  }

  /**
   * Gets the currency of this price list
   */
  @Override
  public synchronized String getCurrency() {
    return m_currencyName;
  }

  /**
   * Gets the model name that this price list is for
   */
  @Override
  public synchronized String getModelName() {
    return m_modelName;
  }

  /**
   * Sets the model name that this price list is for
   */
  @Override
  public synchronized void setModelName(String modelName) {
    m_modelName = modelName;
  }

  /**
   * The getters and setters from here on are not synchronized, unlike the item methods above.
   */
  @Override
  public String getCustomerId() {
    return m_customerId;
  }

  @Override
  public String getEnterpriseCode() {
    return m_enterpriseCode;
  }

  @Override
  public String getOrganizationCode() {
    return m_organizationCode;
  }

  @Override
  public void setCurrency(String currency) {
    m_currencyName = currency;
  }

  @Override
  public void setCustomerId(String customerId) {
    m_customerId = customerId;
  }

  @Override
  public void setEnterpriseCode(String enterpriseCode) {
    m_enterpriseCode = enterpriseCode;
  }

  @Override
  public void setOrganizationCode(String organizationCode) {
    m_organizationCode = organizationCode;
  }

  @Override
  public YTimestamp getConfigurationDate() {
    return m_configurationDate;
  }

  @Override
  public void setConfigurationDate(YTimestamp configurationDate) {
    m_configurationDate = configurationDate;
  }

  @Override
  public void setIgnoreCustomerEntitlements(boolean ignoreCustomerEntitlments) {
    m_ignoreCustEntitl = ignoreCustomerEntitlments;
  }

  @Override
  public boolean ignoreCustomerEntitlements() {
    // Reads as false if setIgnoreCustomerEntitlements was never called.
    return m_ignoreCustEntitl != null && m_ignoreCustEntitl;
  }

  @Override
  public void setAttributeValues(List<String> attrValues) {
    m_attrValues = attrValues;
  }

  @Override
  public List<String> getAttributeValues() {
    return m_attrValues;
  }
}
