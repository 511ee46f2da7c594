/*
 * Tracks a user's picks in a configurator model and adds, copies and removes option items under
 * option classes. Picks are kept in one map: the decimal item id maps to a quantity, and "uev"
 * plus the id maps to an optional entered value. Picks come from Pick objects applied in the
 * constructor or from addPick by path. When the parent control's behavior contains "single",
 * addPick first clears the sibling picks, and removing a pick also removes the picks under it. The
 * deprecated item methods keep nested configuration text in session attributes, keyed by an id
 * that comes from the session counter "subConfigIds" while holding a lock on the shared context.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.OptionClassControlsHolder;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class ConfiguratorPicks
{
   private static final YFCLogCategory log = YFCLogCategory.instance (ConfiguratorPicks.class);

   protected static final int QUANTITY_UNDEFINED = -2;
   protected static final int QUANTITY_NONE = -1;

   /**
    * Keys are Integer.toString(id), which maps to an Integer quantity, and "uev"+id, which maps to
    * the value string; getPickMap hands out this same map, not a copy.
    */
   protected HashMap m_picks = new HashMap ();
   protected IModelBean m_model = null;
   /**
    * The list constructor sets this at once, while the other constructors leave it null and
    * addPick fills it on first use.
    */
   protected OptionClassControlsHolder m_controls = null;
   /**
    * Captured once when the object is built; the item methods use it as the session store and as
    * the lock around the nested-id counter.
    */
   private ConfiguratorContext m_context = (ConfiguratorContext) ContextHolder.get();

   public ConfiguratorPicks (IModelBean model, ArrayList<Pick> pickList) throws ConfiguratorException
   {
      m_model = model;
      m_controls = OptionClassControlsHolder.getInstance ();
      // A null list yields no picks; each pick applies itself to this instance in list order, so
      // later picks act on the state left by earlier ones.
      for (int i = 0; pickList != null && i < pickList.size (); i ++) {
         Pick pick = pickList.get(i);
         pick.apply (this);
      }
   }

   /**
    * This constructor ignores pickNode and leaves m_controls null until addPick first needs it.
    */
   public ConfiguratorPicks (IModelBean model, Element pickNode)
   {
      m_model = model;
   }

   public ConfiguratorPicks (IModelBean model)
   {
      m_model = model;
   }

   /**
    * Callers get the live map, so their edits change this object's picks.
    */
   public HashMap getPickMap ()
   {
      return m_picks;
   }

   /**
    * Removes the pick of every child of ocb other than id, but only for children that have a
    * quantity entry under the plain id key; each removal goes through removePick(IItemBean), so a
    * child's subtree and "uev" entry go too.
    */
   protected void clearSiblings (IOptionClassBean ocb, int id)
   {
      ArrayList children = ocb.getChildren ();
      for (int i = 0; i < children.size (); i++) {
         IItemBean child = (IItemBean) children.get (i);
         String key = "" + child.getId ();
         if (m_picks.get (key) != null && child.getId () != id)
            removePick (child);
      }

   }

   /**
    * Walks depth-first: an option class clears all its descendants before itself, and both the
    * quantity and "uev" keys are dropped; removing an absent key does nothing.
    */
   protected void removePick (IItemBean item)
   {
      if (item instanceof IOptionClassBean) {
         IOptionClassBean ocb = (IOptionClassBean) item;
         ArrayList children = ocb.getChildren ();
         for (int i = 0; i < children.size (); i ++) {
            IItemBean child = (IItemBean) children.get (i);
            removePick (child);
         }
      }
      m_picks.remove ("" + item.getId ());
      m_picks.remove ("uev" + item.getId ());
   }

   /**
    * An unresolved path is ignored and a ConfiguratorException is only logged. Siblings are
    * cleared before the put so the new pick survives. Example: picks {"5":1} under a
    * single-behavior class with children 5 and 7; adding item 7 with quantity 2 removes "5" and
    * "uev5" and leaves {"7":2}. Adding again overwrites the quantity, and a null value leaves any
    * earlier "uev" entry in place.
    */
   public void addPick (String path, int quantity, String value)
   {
      try {
         IItemBean item = m_model.getObject (path);
         if (item != null) {
            int id = item.getId ();
            IItemBean parent = m_model.getParentObject (id);
            if (parent instanceof IOptionClassBean) {
               IOptionClassBean ocb = (IOptionClassBean) parent;
               String controlName = ocb.getControlName ();
               if (m_controls == null)
                  m_controls = OptionClassControlsHolder.getInstance ();
               String behaviors = m_controls.getControlBehavior (m_model.getCatalogOrgCode (), controlName);
               // A plain substring test, so any behavior string containing "single" switches on
               // exclusive selection.
               if (behaviors != null && behaviors.indexOf ("single") >= 0)
                  clearSiblings (ocb, item.getId ());
            }
            m_picks.put (Integer.toString (id), new Integer (quantity));
            if (value != null)
               m_picks.put ("uev" + id, value);
         }
      }
      catch (ConfiguratorException ex) {
         log.error ("Caught exception adding a pick", ex);
      }
   }

   /**
    * Returns null both for an unknown path and when the lookup throws.
    */
   public Integer getItemId (String path)
   {
      Integer itemId = null;
      try {
         IItemBean item = m_model.getObject (path);
         if (item != null)
            itemId = new Integer (item.getId ());
      }
      catch (ConfiguratorException ex) {
         log.error ("Caught exception getting item id", ex);
      }
      return itemId;
   }

   /**
    * A path ending in ".*" has those two characters cut, so "Root.Class.*" becomes "Root.Class".
    * That clears the picks of every direct child of that option class and the children's subtrees,
    * but not the class's own pick. If the trimmed path is not an option class, nothing happens.
    */
   public void removePick (String path)
   {
      try {
         if (path.endsWith(".*")) {
            String updatedPath = path.substring(0, path.length() - 2);
            IItemBean item = m_model.getObject (updatedPath);
            if (item instanceof IOptionClassBean) {
               IOptionClassBean ocb = (IOptionClassBean) item;
               ArrayList<IItemBean> children = ocb.getChildren ();
               for (int i = 0; i < children.size (); i ++) {
                  IItemBean child = children.get(i);
                  removePick (child);
               }
            }
         }
         else {
            IItemBean child = m_model.getObject(path);
            if (child != null) {
               removePick (child);
            }
         }
      }
      catch (ConfiguratorException ex) {
         log.error ("Caught exception removing a pick", ex);
      }
   }

   /**
    * Looks up the named submodel in the same catalog org and returns its description, or null if
    * there is no such model; the model is released by its cache key after reading.
    */
   private String getItemName(String modelName) throws ConfiguratorException
   {
      IConfigurator configurator = (IConfigurator) OMWrapper.getObject (IConfigurator.class);
      IModelBean model = configurator.getModel(m_model.getCatalogOrgCode(), modelName);
      if (model != null) {
         String desc = model.getDescription();
         String cacheKey = model.getCacheKey();
         configurator.releaseModel(model, cacheKey);
         return desc;
      }
      return null;
   }

   /**
    * Produces the next free "itemN" name from the children whose names start with "item". Example:
    * children item1, item4 and other give item5, and no children gives item1. A child named "item"
    * followed by non-digits makes parseInt throw NumberFormatException, which is not caught here.
    */
   private String getItemName (IOptionClassBean ocb)
   {
      int count = ocb.getChildren ().size ();
      int largestIndex = 0;
      String ret = null;
      if (count == 0) {
         ret = "item" + (count + 1);
      }
      else {
         ArrayList children = ocb.getChildren ();
         for (int i = 0; i < children.size (); i++) {
            IItemBean item = (IItemBean) children.get (i);
            String name = item.getName ();
            if (name.startsWith ("item")) {
               int v = Integer.parseInt (name.substring (4));
               if (v > largestIndex) {
                  largestIndex = v;
               }
            }
         }
         ret = "item" + (largestIndex + 1);
      }
      return ret;
   }

   /**
    * Builds the new item from the parent's submodel properties. Its description is the submodel
    * model's description if that model is found, else the parent's submodel description, else "".
    * It is marked "UI: IGNORE IN QUOTE" = "yes" and then added under ocb with the given id; the
    * copy methods pass -1.
    */
   private OptionItemBean addOptionItem (IModelBean configModel, IOptionClassBean ocb, int id, String itemName) throws ConfiguratorException
   {
      ocb.getChildren ().size ();
      OptionItemBean oib = new OptionItemBean ();

      String submodelName = ocb.getStringProperty ("CONFIG: SUBMODEL NAME");
      String submodelReturn = ocb.getStringProperty ("CONFIG: SUBMODEL RETURN");
      String submodelDescription = ocb.getStringProperty ("CONFIG: SUBMODEL DESCRIPTION");
      String submodelValidate = ocb.getStringProperty ("CONFIG: VALIDATE SUBMODEL");

      // The name is worked out before addObject, so the new item never counts itself when the next
      // index is found.
      String newItemName = itemName == null ? getItemName (ocb) : itemName;
      String newItemDesc = getItemName(submodelName);
      if (newItemDesc == null)
         newItemDesc = (submodelDescription == null) ? "" : submodelDescription;

      oib.setName (newItemName);
      oib.setDescription (newItemDesc);
      oib.set ("CONFIG: SUBMODEL NAME", submodelName);
      oib.set ("CONFIG: SUBMODEL RETURN", submodelReturn);
      oib.set("UI: IGNORE IN QUOTE", "yes");
      if (submodelValidate != null)
         oib.set ("CONFIG: VALIDATE SUBMODEL", submodelValidate);

      configModel.addObject (ocb, oib, id);

      return oib;
   }

   /**
    * Returns the new item's full name, or null when parentPath does not resolve to an option
    * class.
    */
   @Deprecated
   public String createItem (String parentPath, int itemId, int configurationId, String itemName)
      throws ConfiguratorException
   {
      IItemBean parentItem = m_model.getObject (parentPath);
      String ret = null;
      if (parentItem != null && parentItem instanceof IOptionClassBean) {
         IOptionClassBean ocb = (IOptionClassBean) parentItem;
         IOptionItemBean oib = addOptionItem (m_model, ocb, itemId, itemName);

         String subConfigBom = null, subConfigProps = null;

         // assign a nested config id for the MFC instance (for use in the top model)
         synchronized(m_context)
         {
            Integer configIds = (Integer)m_context.getSessionAttribute("subConfigIds");
            Integer newId = null;
            // A negative configurationId takes the next counter value and stores it, so a counter
            // of 3 gives 4 and an unset counter gives 0. A non-negative id is used as given and
            // leaves the counter alone.
            if(configurationId < 0)
            {
               newId = new Integer((configIds == null ? 0 : configIds.intValue() + 1));
               configurationId = newId;
               m_context.setSessionAttribute("subConfigIds", newId);
            }
            else newId = new Integer(configurationId);
            oib.set("CONFIG: NESTED CONFIG ID", newId.intValue());
         }

         // Session keys embed the id, e.g. "subConfigurationBom[4]"; a missing or blank value
         // leaves the item's nested text unset.
         subConfigBom = (String)m_context.getSessionAttribute("subConfigurationBom["+configurationId+"]");
         subConfigProps = (String)m_context.getSessionAttribute("subConfigurationProps["+configurationId+"]");

         if(subConfigBom != null && subConfigBom.trim().length() > 0) oib.setNestedConfiguration(subConfigBom);
         if(subConfigProps != null && subConfigProps.trim().length() > 0) oib.setNestedProperties(subConfigProps);

         ret = oib.getFullName ();
      }

      return ret;
   }

   /**
    * Expects the path to resolve to an option item that has a nested config id. Both session
    * entries for that id are cleared before the item is detached from its parent.
    */
   @Deprecated
   public void removeItem (String path) throws ConfiguratorException
   {
      IOptionItemBean oib = (IOptionItemBean)m_model.getObject(path);
      IOptionClassBean parent = (IOptionClassBean)m_model.getParentObject(oib.getId());
      Integer storedId = oib.getIntegerProperty("CONFIG: NESTED CONFIG ID");

      m_context.setSessionAttribute("subConfigurationProps[" + storedId.intValue() + "]", null);
      m_context.setSessionAttribute("subConfigurationBom[" + storedId.intValue() + "]", null);

      parent.removeChild(oib);
   }

   /**
    * The copy gets a generated name and a fresh counter id. When the source id is non-negative,
    * each non-blank BOM or property string is set on the copy and also stored under the new id, so
    * removeItem on either item clears only that item's own entries.
    */
   @Deprecated
   public String copyItem (String path) throws ConfiguratorException
   {
      IOptionItemBean copiedItem = (IOptionItemBean) m_model.getObject (path);
      IOptionClassBean ocb = (IOptionClassBean) m_model.getParentObject (copiedItem.getId ());
      int configurationId = -1;
      Integer copyId = copiedItem.getIntegerProperty("CONFIG: NESTED CONFIG ID");
      String ret = null;
      if (ocb != null) {
         IOptionItemBean oib = addOptionItem (m_model, ocb, -1, null);

         String subConfigBom = null, subConfigProps = null;

         synchronized(m_context)
         {
            // assign a nested config id for the MFC instance (for use in the top model)
            Integer configIds = (Integer) m_context.getSessionAttribute("subConfigIds");
            Integer newId = new Integer((configIds == null ? 0 : configIds.intValue() + 1));
            configurationId = newId;
            m_context.setSessionAttribute("subConfigIds", newId);
            oib.set("CONFIG: NESTED CONFIG ID", newId.intValue());
         }

         if(copyId != null && copyId.intValue() >= 0)
         {
            subConfigBom = (String)m_context.getSessionAttribute("subConfigurationBom["+copyId.intValue()+"]");
            subConfigProps = (String)m_context.getSessionAttribute("subConfigurationProps["+copyId.intValue()+"]");
            if(subConfigBom != null && subConfigBom.trim().length() > 0)
            {
               oib.setNestedConfiguration(subConfigBom);
               m_context.setSessionAttribute("subConfigurationBom["+configurationId+"]", subConfigBom);
            }
            if(subConfigProps != null && subConfigProps.trim().length() > 0)
            {
               oib.setNestedProperties(subConfigProps);
               m_context.setSessionAttribute("subConfigurationProps["+configurationId+"]", subConfigProps);
            }
         }

         ret = oib.getFullName();
      }

      return ret;
   }

   /**
    * The nested text is set straight on the item, even when null, with no session attributes or
    * counter involved; the return is the same as for createItem.
    */
   public String createDynamicItem (String parentPath, int itemId, String itemName, String nestedConfiguration, String nestedProperties)
      throws ConfiguratorException
   {
      IItemBean parentItem = m_model.getObject (parentPath);
      String ret = null;
      if (parentItem != null && parentItem instanceof IOptionClassBean) {
         IOptionClassBean ocb = (IOptionClassBean) parentItem;
         IOptionItemBean oib = addOptionItem (m_model, ocb, itemId, itemName);
         oib.setNestedConfiguration(nestedConfiguration);
         oib.setNestedProperties(nestedProperties);
         ret = oib.getFullName ();
      }
      return ret;
   }

   /**
    * Returns null when the path or its parent is not found. Nested text is read from the source
    * item rather than the session, and only non-null values are copied.
    */
   public String copyDynamicItem (String path) throws ConfiguratorException
   {
      IOptionItemBean copiedItem = (IOptionItemBean)m_model.getObject(path);
      String ret = null;

      if(copiedItem != null)
      {
         IOptionClassBean ocb = (IOptionClassBean)m_model.getParentObject(copiedItem.getId());

         if(ocb != null)
         {
            IOptionItemBean oib = addOptionItem(m_model, ocb, -1, null);
            String nestedConfiguration = copiedItem.getNestedConfiguration();
            String nestedProperties = copiedItem.getNestedProperties();
            if(nestedConfiguration != null) oib.setNestedConfiguration(nestedConfiguration);
            if(nestedProperties != null) oib.setNestedProperties(nestedProperties);

            ret = oib.getFullName();
         }
      }

      return ret;
   }


   /**
    * An unresolved path is ignored and lookup errors are only logged; both values are set as
    * given, including null.
    */
   public void setNestedConfigurationAndProperties (String path, String nestedConfiguration, String nestedProperties)
   {
      try {
         IItemBean item = m_model.getObject (path);
         if (item != null) {
            item.setNestedConfiguration(nestedConfiguration);
            item.setNestedProperties(nestedProperties);
         }
      }
      catch (ConfiguratorException ex) {
         log.error ("Caught exception setting nested configuration and properties", ex);
      }
   }

   /**
    * Detaches the item from its parent only; session attributes and entries in the pick map are
    * not touched here.
    */
   public void removeDynamicItem (String path) throws ConfiguratorException
   {
      IOptionItemBean oib = (IOptionItemBean)m_model.getObject(path);
      if(oib != null)
      {
         IOptionClassBean parent = (IOptionClassBean)m_model.getParentObject(oib.getId());
         parent.removeChild(oib);
      }
   }
}
