/*
 * Fetches prices and entitlements for a model's SKUs and writes them onto its items. During the
 * walk, onItemEntry queues each SKU item whose path is not already cached with the pricing
 * adapter. onFinishTraversal makes sure a cache exists and stores the adapter's results in it.
 * apply must run afterwards: it sets the price, price-type properties and entitlement on each
 * entitled item or model, and under dynamic or override pricing it hides items that are not
 * entitled. The cache can be passed in with setPrices and read back with getPrices, so paths
 * already priced are not queued again.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingAdapter;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.pricing.TenantPricer;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetEntitlement extends WalkModel
{
   protected static final int NO_PRICING = 0;
   protected static final int DYNAMIC_PRICING = 1;
   protected static final int STATIC_PRICING = 2;
   protected static final int OVERRIDE_PRICING = 3;
   
   private static final YFCLogCategory log =
      YFCLogCategory.instance(SetEntitlement.class);
      
   /**
    * Null until setPrices is called or onFinishTraversal creates one; apply reads it without a
    * null check, so the walk must come first.
    */
   private IPricingCache m_pricingCache = null;

   protected int m_pricingType = -1;
   
   protected IPricingAdapter m_pricingAdapter = null;
   protected IModelBean m_model = null;
   	
   protected String m_currency = null;
   protected String m_customerId = null;
   protected String m_enterpriseCode = null;
   protected String m_organizationCode = null;
   private YTimestamp m_configurationDate = null;
   private boolean m_ignoreCustomerEntitlments = false;
   private List<String> m_attrValues = null;

   public SetEntitlement(
			IModelBean model,
			String currency,
			String customerId,
			String enterpriseCode,
			String organizationCode,
			YTimestamp configurationDate,
			boolean ignoreCustomerEntitlments, List<String> attrValues)
   {
      super(model);
        
      // The "pricingType" setting defaults to static pricing, and any value other than the three
      // names below turns pricing off.
      String typeString = ConfigUtils.getProperty("pricingType", "STATIC_PRICING");
	  m_model = model;
	   
      if (typeString.equals("STATIC_PRICING"))
      {
         m_pricingType = STATIC_PRICING;
      }
      else if (typeString.equals("DYNAMIC_PRICING"))
      {
         m_pricingType = DYNAMIC_PRICING;
      }
      else if (typeString.equals("OVERRIDE_PRICING"))
      {
         m_pricingType = OVERRIDE_PRICING;
      }
      else 
      {
         m_pricingType = NO_PRICING;
      }
      
      log.verbose("Pricing type is : " + m_pricingType);
   
      m_currency = currency;
      m_customerId = customerId;
      m_enterpriseCode = enterpriseCode;
      m_organizationCode = organizationCode;
      m_configurationDate = configurationDate;
      m_ignoreCustomerEntitlments = ignoreCustomerEntitlments;
      m_attrValues =  attrValues;

      // For external price data server implementations
      // add an IPricingAdapter obj as an application attribute. 
      IApplicationContext appContext = ContextHolder.get();
      	
      // Else the organization's own pricing adapter, if one is configured for it. Without either,
      // no line items are queued and no prices are fetched.
      if (appContext.getAttribute("IPricingAdapter") != null)
      {
           // An adapter stored on the application context takes precedence over the organization's
           // own pricer.
           m_pricingAdapter = (IPricingAdapter)appContext.getAttribute("IPricingAdapter");
      }
      else
      {
           m_pricingAdapter = TenantPricer.getPricer(organizationCode, customerId, currency);
      }
   }
    
   public IPricingCache getPrices()
   {
      return m_pricingCache;
   }

   public void setPrices(IPricingCache itemVector)
   {
      m_pricingCache = itemVector;
   }


   public void apply()
      throws ConfiguratorException
   {
      // Prices are applied by walking the model's SKU list against the cache, not by another
      // traversal.
      IModelBean model = (IModelBean)getRoot();
      ArrayList items = model.getAllSkus();
       
      for (int i = 0; i < items.size(); i++)
      {
         String sku = (String)items.get(i);
         ArrayList priceItems = m_pricingCache.getSkuItems(sku);
         // A SKU with nothing in the cache is skipped, and its items keep whatever price and
         // entitlement they had.
         for (int j = 0; priceItems != null && j < priceItems.size(); j++)
         {
            IPriceItem lineItem = (IPriceItem)priceItems.get(j);
            // Cached entries carry the item path, so an item that no longer exists in the model is
            // ignored.
            IItemBean item = model.getObject(lineItem.getPath());
            if (item != null)
            {
	          // The model itself is always priced and entitled, even when its cached entry says it
	          // is not entitled.
	          if (lineItem.getIsEntitled() || item.getType() == IPresItemBean.MODEL)
	          {
                  setItemPrice(item, lineItem);
                  setAdditionalPriceTypeProperties(item, lineItem);
                  item.setEntitlement(true);
                  if (log.isVerboseEnabled()) 
                     log.verbose("SKU="+lineItem.getPath()+" setting price and entitlement" );
	          }
	          else 
	          {
       	         // Under static pricing, items that are not entitled are left as they are; only
       	         // dynamic and override pricing mark them not entitled and not viewable.
       	         if (m_pricingType == DYNAMIC_PRICING || m_pricingType == OVERRIDE_PRICING)
                 {
          	         item.setEntitlement(false);
          	  		   item.setIsViewable(false);
                		  
                     if (log.isVerboseEnabled()) 
                     {
             		       log.verbose("user doesn't have rights to see '" 
                                   + item.getFullName()
                                   + "' set _isViewable to false");
             		       log.verbose("The item is not effective or a price list is not configured for this item.");
                     }
                 }
	          }
            }
         }
      }
   }
   
   /**
    * The line price is preferred over the unit price, e.g. a null line price with a unit price of
    * 12.5 gives 12.5, and 0.0 is used when neither is present.
    */
   protected void setItemPrice(IItemBean item, IPriceItem lineItem)
   {
      Double price = new Double(0.0);
      if (lineItem.getLine_Price() != null)
      {
         price = lineItem.getLine_Price();
      }
      else if (lineItem.getPrice() != null)
      {
         price = (lineItem.getPrice()).doubleValue();
      }
            		  	  
      item.setPrice(price);
   }
   
   /**
    * Adds transient "MPT: " properties to the item: the unit price, which is 0.0 when absent, and
    * one per additional line price, named by its price type.
    */
   protected void setAdditionalPriceTypeProperties(IItemBean item, IPriceItem lineItem)
   {
      if (log.isVerboseEnabled()) 
         log.verbose("entering injectAdditionalPriceTypeProperties()");
         
      double unitPrice = 0.0;
      if(lineItem != null && lineItem.getPrice() != null)
      {
         unitPrice = (lineItem.getPrice()).doubleValue();
      }
      ConfigProperty prop1 = new ConfigProperty("MPT: UNIT PRICE",
                                              Double.valueOf(unitPrice),
                                              1);
      prop1.setTransient();                                          
      item.set(prop1);
      
      if (log.isVerboseEnabled()) 
         log.verbose("added property MPT: UNIT PRICE:"+unitPrice);
         
      if(lineItem.getAdditionalLinePrices() != null && lineItem.getAdditionalLinePrices().size() > 0 && item != null)
      {
         if (log.isVerboseEnabled()) 
            log.verbose("injecting additional line price properties for item :"+item.getFullName());
         Iterator<IAdditionalLinePrice> itr = lineItem.getAdditionalLinePrices().iterator();
         while(itr.hasNext())
         {
            IAdditionalLinePrice alp = itr.next();
            // E.g. a price type named "Install" becomes the property "MPT: Install".
            String priceProp = "MPT: "+alp.getPriceTypeName();
            
            prop1 = new ConfigProperty(priceProp,
                                              alp.getPrice(),
                                              1);
            prop1.setTransient();                                          
            item.set(prop1);
            if (log.isVerboseEnabled()) 
               log.verbose("added property "+priceProp+":"+ alp.getPrice());
         }
      }
      if (log.isVerboseEnabled()) 
         log.verbose("exiting injectAdditionalPriceTypeProperties()");
   }
   
   
   // If we have a pricing adapter, the prices it returns
   // are merged into the pricing cache.
   //
   public void onFinishTraversal()
   {
      // A cache is made even without an adapter, so apply always has a cache to read after the
      // walk.
      if (m_pricingCache == null) 
      {
  	     m_pricingCache = newCache();
      }
      // The adapter is queried only when onItemEntry queued at least one line item.
      if (m_pricingAdapter != null && m_pricingAdapter.size() > 0)
      {
         ArrayList<IPriceItem> prices = m_pricingAdapter.checkPrices(m_configurationDate, m_ignoreCustomerEntitlments);
         for (int i = 0; prices != null && i < prices.size(); i++) 
         {
		    IPriceItem pi = prices.get(i);
		    // Returned prices are merged into the cache, alongside any entries from an earlier
		    // run.
		    m_pricingCache.put(pi);
         }
      }
   }

   /**
    * Stamps a new cache with the model's last-modified time and name and the pricing context given
    * to the constructor, recording what the prices were fetched for.
    */
   private IPricingCache newCache()
   {
      IPricingCache ret = null; 

      ret = (IPricingCache)OMWrapper.getObject(IPricingCache.class);

      ret.setLastModified((m_model).getLastModified());
      ret.setModelName(m_model.getModelName());
      ret.setCurrency(m_currency);
      ret.setCustomerId(m_customerId);
      ret.setEnterpriseCode(m_enterpriseCode);
      ret.setOrganizationCode(m_organizationCode);
      ret.setConfigurationDate(m_configurationDate);
      ret.setIgnoreCustomerEntitlements(m_ignoreCustomerEntitlments);
      ret.setAttributeValues(m_attrValues);

      return ret;
   }

   public int onItemEntry(IItemBean item)
   {
      String sku = null;
	  String path = item.getFullName();     

	  // Items without a SKU, or with an empty one, are never priced.
	  if ( ((sku = item.getSKU()) != null) && sku.length() > 0)
	  {
	     if ( (m_pricingAdapter != null) && 
	          ((m_pricingCache == null) || (m_pricingCache.get(path) == null)) )
	     {
                String uom = item.getStringProperty("UI: PRODUCT UOM");
               
                if(uom == null)
                {
                   uom = "EACH";
                   
                   if (log.isVerboseEnabled()) 
                       log.verbose("UOM is getting defaulted to EACH ");

                }

                // Every item is queued with quantity 1, so the adapter returns unit prices, not
                // totals for the configured quantity.
                m_pricingAdapter.addLineItem(path, sku, 1, uom);
            }
         }
   	   return 0;
   }
}
