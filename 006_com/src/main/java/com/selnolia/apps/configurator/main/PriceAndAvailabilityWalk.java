/*
 * Totals the price and finds the longest lead time of a configured model by walking its items.
 * onStartTraversal zeroes both totals, and onItemEntry adds each selected item's two-decimal
 * price, times its ratio and quantity, to the running BigDecimal total. A price-locked line item
 * registered through setOriginalLineItems overrides the item's own price, matched by the current
 * walk path. A nested configuration string is parsed into a line item container, and its total
 * price and lead time are folded in. Items under a user-entered-values option class add no price
 * of their own unless they are option items with a non-blank selection.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPresOptionClassBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PriceAndAvailabilityWalk extends WalkModel
{
   private static final YFCLogCategory log =
      YFCLogCategory.instance(PriceAndAvailabilityWalk.class);

   /**
    * Running total for the current traversal, kept as BigDecimal so each two-decimal addition
    * stays exact; reset by onStartTraversal.
    */
   private BigDecimal totalPrice = new BigDecimal("0.00");
   /**
    * Holds the largest lead time seen so far, not a sum, because each item and nested container
    * updates it with Math.max.
    */
   private double leadTime = 0;
   
   private ArrayList totalAuxPrice = new ArrayList();

   /**
    * Names from the model's "_definedPriceTypes" list; stays null when the model has no such list,
    * and then no auxiliary prices are looked up.
    */
   protected List m_priceTypeNames = null;   
   /**
    * Line items keyed by walk path in their line item map; when set, their locked prices win over
    * the model's prices.
    */
   protected ILineItemContainer m_lineItems = null;

   protected IModelBean m_model = null;
   
   public PriceAndAvailabilityWalk(IModelBean model)
   {
      super(model);
      m_model = model;

      // A failure reading the list is only logged, so the walk can still run, just without defined
      // price types.
      IListType list = null;
      try
      {
         if( (list = model.getProperties().getList("_definedPriceTypes")) != null)
         {
            m_priceTypeNames = list.getValues();
         }
      }
      catch(Exception ex)
      {
         log.error("Error updated prices", ex);
      }
   }

   /**
    * Must be called before the walk so that processPrices can find locked line items; leaving it
    * null prices every item from the model.
    */
   public void setOriginalLineItems(ILineItemContainer lineItems)
   {
      m_lineItems = lineItems;
   }
   
   public double getLeadTime()
   {
      return leadTime;
   }

   /**
    * Converts the exact two-decimal total to double only at the end, so the rounding is not
    * repeated on every step.
    */
   public double getTotalPrice()
   {
      return totalPrice.doubleValue();
   }
   
   public ArrayList getTotalAuxPrice()
   {
	   return totalAuxPrice;
   }

    /**
     * Resets the totals, so one instance can be walked again without carrying over the previous
     * run's sums.
     */
    public int onStartTraversal(IItemBean item)
    {
       totalPrice = new BigDecimal("0.00");
       leadTime = 0;
       return 0;
    }

   private List updatePrice(String name, List auxPrices, Double price)
      throws ConfiguratorException
   {
      return null;
   }
   
   /**
    * Sets the item's price and auxiliary prices either from a locked line item at the current path
    * or from its price type properties.
    */
   private void processPrices(IItemBean item) throws ConfiguratorException
   {
      List auxPrices = item.getAuxPrices();

      Map lineItemMap = (m_lineItems != null) ? m_lineItems.getLineItemMap() : null;
      ILineItem li = null;

      // The assignment inside the condition looks up the line item at the current path; the
      // override applies only when such an item exists and is marked price-locked.
      if (lineItemMap != null && (li = (ILineItem)lineItemMap.get(getCurrentPath())) != null &&
            li.getIsPriceLocked())
      {
          BigDecimal price = li.getPrice();
          List auxList = li.getAuxilaryPrices();
          
          // a locked line item without a price counts as zero
          if (price != null)
              item.setPrice(price.doubleValue());
          else
              item.setPrice(0.0);
          
          // The locked item's auxiliary list replaces the item's list as is, even when it is null.
          item.setAuxPrices(auxList);
      }
      else
      {
         // update auxiliary prices from the item's price type properties
         //
         for (int i = 0; m_priceTypeNames != null && i < m_priceTypeNames.size(); i++)
         {
            // Each defined price type name is read as a numeric property on the item; types the
            // item has no value for are skipped.
            String aPropName = (String)m_priceTypeNames.get(i);
            Double auxPrice = null;
            
            if ( (auxPrice = item.getNumericProperty(aPropName)) != null)
            {
               auxPrices = updatePrice(aPropName, auxPrices, auxPrice);
            }
         }

         // An empty or null result leaves the item's existing auxiliary prices untouched.
         if (auxPrices != null && auxPrices.size() > 0)
         {
            item.setAuxPrices(auxPrices);
         }
      }
   }

    public int onItemEntry(IItemBean item) throws ConfiguratorException
    {
       String subConfiguration = item.getNestedConfiguration();

       // Do not process conditionally hidden drop down ocb elements
       //
       IItemBean parent = m_model.getParentObject(item.getId());
       boolean skipUev = false;
                     
       // Only children of an option class are checked here; items under any other parent are never
       // skipped by this rule.
       if (parent != null && parent.getType() == IPresItemBean.OPTION_CLASS) 
       {
          IOptionClassBean ocb = (IOptionClassBean)parent;
                    
          if (ocb.getControlType() == IPresOptionClassBean.USERENTEREDVALUES)
          {
	         // if the item is not selected, we want the entry to skip due to the uevselection
	         // of this item being potentially null.
	         if (item.getType() == IPresItemBean.OPTION_ITEM)
	         { 
	            IOptionItemBean oib = (IOptionItemBean)item;
	                                                                      
	            // A null or all-blank selection, such as "   ", marks the option item as skipped.
	            if (oib.getUEVSelection() == null || oib.getUEVSelection().trim().length() == 0)
	            {
	               skipUev = true;
	            }
	         }
	         else
	         {
	            // Any non-option-item child of a user-entered-values option class is skipped as
	            // well.
	            skipUev = true;	                     
	         }
          }
          
       }
       
       // The item's own price counts only when it is selected, not excluded from the quote, and
       // not skipped above.
       if (item.getIsSelected() && ! item.getIgnoreInQuote() && ! skipUev)
       {
          int itemQuantity = item.getQuantity();
          // Effective quantity is the ratio times the count, e.g. ratio 0.5 and quantity 3 give
          // 1.5.
          double quantity = item.getRatio() * itemQuantity;
          BigDecimal itemPrice = null;
          
         try
         {
            // A pricing failure is logged and the walk goes on with whatever price the item
            // already had.
            processPrices(item);
         }
         catch(Exception ex)
         {
            log.error("Error updated prices", ex);
         }

          // Rounded half up to cents, e.g. 10.005 becomes 10.01.
          itemPrice = BigDecimal.valueOf(item.getPrice()).setScale(2, RoundingMode.HALF_UP);
          
          leadTime = Math.max(leadTime, item.getLeadTime());          
          if (subConfiguration != null && ! subConfiguration.trim().equals(""))
          {
             IConfiguredItem subConfigParser = (IConfiguredItem)
                OMWrapper.getObject(IConfiguredItem.class);
             
             try
             {
                ILineItemContainer container = subConfigParser.parse(subConfiguration);
                // The nested configuration's total is rounded to cents and added to the unit price
                // before the quantity is applied, so it is multiplied along with it.
                itemPrice = itemPrice.add((new BigDecimal(container.getTotalPrice())).setScale(2, RoundingMode.HALF_UP));
                
                leadTime = Math.max(leadTime, container.getLeadTime());
             }
             catch (ConfiguredItemException ex)
             {
                throw new ConfiguratorException(ex);
             }
          }
          // With a unit price of 10.01 plus a nested total of 4.50 and quantity 1.5, 14.51 × 1.5 =
          // 21.765 rounds to 21.77.
          BigDecimal adder = itemPrice.multiply(new BigDecimal(quantity)).setScale(2,RoundingMode.HALF_UP);
          totalPrice = totalPrice.add(adder);          
          computeAuxPrices(item.getAuxPrices());
       }
       // Price nested configurations (bundled items)
       else if (item.getIsSelected() && 
                 subConfiguration != null && ! subConfiguration.trim().equals(""))
       {
        // Reached when a selected item was excluded above: its nested configuration's total is
        // still added, scaled by the item's ratio and quantity, while its own price is not.
        IConfiguredItem subConfigParser = (IConfiguredItem)
        OMWrapper.getObject(IConfiguredItem.class);

        try
        {
          ILineItemContainer container = subConfigParser.parse(subConfiguration);
          int  itemQuantity = item.getQuantity();
          double quantity = item.getRatio() * itemQuantity;
          BigDecimal itemPrice = (new BigDecimal(container.getTotalPrice())).setScale(2, RoundingMode.HALF_UP);
	      BigDecimal adder = itemPrice.multiply(new BigDecimal(quantity)).setScale(2,RoundingMode.HALF_UP);
          totalPrice = totalPrice.add(adder);
          leadTime = Math.max(leadTime, container.getLeadTime());
       }
       catch (ConfiguredItemException ex)
       {
          throw new ConfiguratorException(ex);
       }         	 
      }

      return 0;
    }
    
    // auxiliary price totals are not accumulated
    private void computeAuxPrices(List auxPrices) throws ObjMgrException
    {
    }

    public int onItemExit(IItemBean item)
    {
       return 0;
    }
 }
