/*
 * Reads picks out of a configured bill of materials by walking its line-item tree against the
 * model found for the container's model name. The walk fills shared instance state: item id to
 * quantity, "uev" plus id to entered values, id plus "none" to -1, item path to commerce key,
 * lines no longer in the model, and external input properties. Sub-model lines are either turned
 * into new option beans or validated as nested configurations whose XML is stored on the bean.
 * extractPicksFromConfigBom runs parse and then turns that state into the response document.
 * Nothing here clears the collected maps, so a second parse on the same handler adds to the
 * earlier results.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.main.ConfigStateEntry;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BomPickHandler extends BaseService 
{
	private static final YFCLogCategory log = YFCLogCategory.instance(BomPickHandler.class);

	/**
	 * Holds three kinds of key: an item id string mapped to an Integer quantity, "uev" plus the id
	 * mapped to a String value, and the id plus "none" mapped to -1.
	 */
	protected Map m_picks = new HashMap();
	/**
	 * Line items whose path no longer resolves in the model; they are left out of m_picks.
	 */
	protected ArrayList m_invalidPicks = new ArrayList();
	protected ILineItemContainer m_items = null;
	protected IModelBean m_model = null;
	protected String m_modelName = null;
	protected IConfigurator m_configurator = null;
	/**
	 * Maps each dotted item path to its commerce item key, for every line that carries one,
	 * whatever its quantity.
	 */
	protected Map m_lineItemMap = new HashMap();

	protected String catalogOrgCode = null;

	/**
	 * Filled during the walk and written out as the input properties node.
	 */
	protected List<IStateEntry> m_externalInputProperties = new ArrayList<IStateEntry>();
	/**
	 * Resolved once per class and used to choose every element and attribute name in the response.
	 */
	private static ResponseXMLConstants.Option responseOption = ConfiguratorUtils.getResponseOption();

	/* Constructor to initialize the catalog organization code.
	 *
	 */
	public BomPickHandler(String catalogOrganizationCode, String modelDir) 
	{
		super(modelDir);

		catalogOrgCode = catalogOrganizationCode;
	}

/**
 * @deprecated use extractPicksFromConfigBom
 */
	@Deprecated
	public ServiceDocument extractPicks(ILineItemContainer container, String language, String country, YTimestamp configurationDate, boolean ignoreCustomerEntitlments) 
	{
		// Starts from an empty EXTRACTPICKS document, so an InvalidModelPathException yields that
		// empty document and a printed stack trace instead of an exception.
		ServiceDocument ret = new ServiceDocument(ResponseXMLConstants.EXTRACTPICKS.getValue(responseOption));
  	    try 
  	    {
  	    	ret = extractPicksFromConfigBom(container, language, country, configurationDate, ignoreCustomerEntitlments);
  	    } 
  	    catch (InvalidModelPathException e)
  	    {
  	    	e.printStackTrace();
  	    }
  	    return ret;
	}
	
	public String getModelName() 
	{
		// m_items is only set by parse, so calling this earlier throws a NullPointerException.
		return m_items.getModelName();
	}
	
	public Map getPicks() 
	{
		// The loop runs only when debug is enabled, but it logs at verbose level; the live map is
		// returned, not a copy.
		if (log.isDebugEnabled()) 
		{
			Iterator i = m_picks.keySet().iterator();
			while (i.hasNext()) 
			{
				String key = (String)i.next();
				Object val = m_picks.get(key);
				log.verbose("XmlPicks- " + key + "=" + val);
			}
		}		
	  return m_picks;
	}

	/**
	 * m_items must be set before getModelName is called. The model is fetched by catalog
	 * organization and model name, and the tree is walked only if the model exists. A null return
	 * tells the caller that the model was not found.
	 */
	public IModelBean parse(ILineItemContainer container, YTimestamp configurationDate, boolean ignoreCustomerEntitlments) throws ConfiguratorException 
	{
		m_items = container;
		
    m_configurator = (IConfigurator)OMWrapper.getObject(IConfigurator.class);

    m_model = m_configurator.getModel(catalogOrgCode, getModelName());

    if (m_model != null) 
    {
    	walkItems("", m_items.getMajorLineItem(), configurationDate, ignoreCustomerEntitlments);
    }

    return m_model;
  }
	
	private String escapeXML(String s)
  {
    // A null becomes "", so a missing value still produces an empty attribute.
    if(s == null)
    {
      return "";
    }

    return XMLUtils.escapeXML(s,true);
  }
	
	/**
	 * Builds a properties XML text from the state entries filled in by validate. An entry is kept
	 * only if it is scoped "global" in the given model, has no "UI: " or "CONFIG: " prefix, has a
	 * non-null value and its path does not start with "_parent". Type codes 1, 3, 0, 2 and 6
	 * become numeric, int, string, list and date, and any other type is dropped. For example, path
	 * "Frame", name "Color", type 0 and value "Red" give <property name='Frame.Color'
	 * type='string' value='Red' />.
	 */
	protected String buildSubProperties(ArrayList properties, IModelBean model)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<?xml version='1.0'?>\n");
    sb.append("<properties>\n");
    
    if(properties != null)
    {
      for(int i = 0; i < properties.size(); i ++)
      {
        IPresStateEntry ipse = (IPresStateEntry)properties.get(i);
        ConfigProperty prop = (ConfigProperty)ipse.getProperty();
        
        //Add properties only if they are globally scoped:-
        String scope = model.getPropertyScope(prop.getName());
        
        if(scope.equals("global") && prop.getName().startsWith("UI: ") == false && prop.getName().startsWith("CONFIG: ") == false)
        { 
          int type = prop.getType();
          Object value = prop.getValue(); 
          if(value != null)
          {
            String name = ipse.getPath() + "." + prop.getName();
            
            if(!name.startsWith("_parent"))
            {
              if(type == 1)
              {
                sb.append("  <property name='").append(escapeXML(name)).append("' type='numeric' value='")
                  .append(escapeXML(value.toString())).append("' />\n");
              }
              else if(type == 3)
              {
                sb.append("  <property name='").append(escapeXML(name)).append("' type='int' value='")
                  .append(escapeXML(value.toString())).append("' />\n");
              }
              else if(type == 0)
              {
                sb.append("  <property name='").append(escapeXML(name)).append("' type='string' value='")
                  .append(escapeXML(value.toString())).append("' />\n");
              }
              else if(type == 2)
              {
                sb.append("  <property name='").append(escapeXML(name)).append("' type='list' value='")
                  .append(escapeXML(value.toString())).append("' />\n");
              }
              else if(type == 6)
              {
                sb.append("  <property name='").append(escapeXML(name)).append("' type='date' value='")
                  .append(escapeXML(value.toString())).append("' />\n");
              }
            }//End if property name does not start with _parent
          }//End if value is not null
        }//End if property scope is global
      }//End for each property
    }//End if properties is not null

    sb.append("</properties>\n");
    return sb.toString();
  }
	
	/**
	 * Returns the map of item paths to their commerce keys, filled while walking the incoming Bom.
	 * 
	 * @return Map
	 */
	public Map getCommerceKeyMap() 
  {
		return m_lineItemMap;	
  }
	
	/**
	 * A name containing a dot after its first character is split at its last dot:
	 * "Frame.Size.Width" gives path "Frame.Size" and renames the property in place to "Width".
	 * Otherwise the path is the line item's full name.
	 */
	private void extractExternalInputPropertiesFromLineItem(ILineItem aLineItem) {
		List<IProperty> externalInputPropertiesList = aLineItem.getExternalInputProperties();
		if (externalInputPropertiesList != null && externalInputPropertiesList.size() > 0) {
			IStateEntry se;
			for (IProperty prop : externalInputPropertiesList) {
				String propPath = aLineItem.getFullName();
				String propName = prop.getName();
				if (propName.indexOf(".") > 0) {
					propPath = propName.substring(0,propName.lastIndexOf("."));
					propName = propName.substring(propName.lastIndexOf(".")+1);
					prop.setName(propName);
				}
				se = new ConfigStateEntry(propPath, prop);
				m_externalInputProperties.add(se);
			}
		}
	}

	/**
	 * Depth-first walk. Each line's path is its parent's path plus "." plus its name, so a child
	 * "Frame" under a root "Bike" is "Bike.Frame". Every line passes through
	 * extractExternalInputPropertiesFromLineItem. Only the general branch and the no-bean branch
	 * recurse into children; the sub-model and value branches stop there.
	 */
	protected void walkItems(String name, ILineItem currentItem,
                           YTimestamp configurationDate, boolean ignoreCustomerEntitlments) 
  throws ConfiguratorException, BadTypeException
  {

    if (currentItem != null) 
    {
      ArrayList children = null;
      String path = null;
      if (name.length() > 0) 
      {
        path = name + "." + currentItem.getName();
      } 
      else 
      {
        path = currentItem.getName();
      }
      IItemBean ib = null;
      String specialProp = null;
      String subModel = null;
      String commerceKey = null;
  	  
  	  if ((commerceKey = currentItem.getCommerceItemKey()) != null)
  	  {
  		  m_lineItemMap.put(path, commerceKey);
  	  }

      // Only lines with a positive quantity that were not picked by a rule are looked up. Other
      // lines keep ib null, so they add no pick, but their children are still walked by the last
      // branch.
      if (currentItem.getQuantity() > 0) 
      {
        if (!currentItem.getIsRulePicked()) 
        {
          try 
          {
            ib = m_model.getObject(path);
            if (ib != null) 
            {
              specialProp = ib.getStringProperty("UI: UEV ATTACH");
            }
          } 
          catch (ConfiguratorException ce) 
          { // option no longer in the model; recorded as an invalid pick below
        	  log.warn(" Controller - punched in with a pick that is no longer valid:" + path);
          }

          // The bean is null either because the lookup threw or because it returned null; both
          // cases record the line as an invalid pick.
          if (ib == null) 
          {
            m_invalidPicks.add(currentItem);
          }
        }
      }
      //Need to look up the path for the sub-model and see if we have
      //a corresponding rule bean to walk the nested Box:-
      if(ib != null)
      {
        subModel = ib.getStringProperty("CONFIG: SUBMODEL NAME");
        
        // A blank sub-model name counts as no sub-model.
        if(subModel != null && subModel.trim().length() == 0)
        {
          subModel = null;
        } 
      }
      
      //------------------------------------------------------
      // Extract any external input properties from the line item.
      //------------------------------------------------------
      extractExternalInputPropertiesFromLineItem(currentItem);

      // Each child line of a type 1 bean with a sub-model becomes a new OptionItemBean under that
      // class, carrying the sub-model settings. The child's quantity is picked under the new
      // bean's id, and the class's own quantity is picked under its id.
      if (ib != null && 
    		  subModel != null 
    		  && ib.getType() == 1) //We are dealing with a sub-model here.
      {
          String key = String.valueOf(ib.getId());
          IOptionClassBean ocb = (IOptionClassBean)ib;
          ArrayList ocbChildren = ocb.getChildren();
          ArrayList lineItemList = currentItem.getLineItems();
          int amount = lineItemList.size();
          
          for (int i = 0; i < amount; i++) 
          {
            IConfiguredItem configTransfer = (IConfiguredItem)OMWrapper
                .getObject(IConfiguredItem.class);
            ILineItemContainer container = (ILineItemContainer)OMWrapper
                .getObject(ILineItemContainer.class);
            OptionItemBean oib = new OptionItemBean();
            ILineItem subItem = (ILineItem)lineItemList.get(i);
            String newItemName = subItem.getName();
  		  	String newItemDesc = subItem.getDescription();
            String subModelConfiguration = null;
            ArrayList subItemsList = subItem.getLineItems();
            ArrayList props = new ArrayList();
            ArrayList log = new ArrayList();
            String subProps = null;
    		  String subkey = null;
            String mName = ocb.getStringProperty("CONFIG: SUBMODEL NAME");

            oib.setName(newItemName);
            oib.setDescription(newItemDesc);
            
            //-- All properties for the submodel must be persisted on this option --
            oib.set("CONFIG: SUBMODEL NAME", mName);
            oib.set("CONFIG: SUBMODEL RETURN", ocb.getStringProperty("CONFIG: SUBMODEL RETURN"));
            oib.set("CONFIG: VALIDATE SUBMODEL", ocb.getStringProperty("CONFIG: VALIDATE SUBMODEL"));            
            oib.set("UI: IGNORE IN QUOTE", "yes");

            // The child's item id must be numeric, or Integer.parseInt throws a
            // NumberFormatException.
            m_model.addObject(ocb, oib, Integer.parseInt(subItem.getItemId()));
            subkey = String.valueOf(oib.getId());
            m_picks.put(subkey, new Integer(subItem.getQuantity()));
          }
          m_picks.put(key, new Integer(currentItem.getQuantity()));
      }
      
      //If consider the case where we have the need to persist
      //a sub-configuration in the UI:-
      if(ib != null && 
    		  (children = currentItem.getLineItems()) != null && 
    		  ib.getType() == IPresItemBean.OPTION_ITEM  && 
    		  currentItem.getValue() != null && 
    		  currentItem.getValue().equals("filelist")) 
      {
        IOptionItemBean oi = (IOptionItemBean)ib;
        String values = null;
        // The filelist, notes and fileupload branches are identical. Each picks the item's
        // quantity and stores its children's values, joined by newlines, under "uev" plus the id;
        // children "a.txt" and "b.txt" give "a.txt\nb.txt".
        String key = String.valueOf(ib.getId());
        m_picks.put(key, new Integer(currentItem.getQuantity()));

        for (int i = 0; i < children.size(); i++) 
        {
          ILineItem il = (ILineItem)children.get(i);
          
          // An empty value so far is replaced rather than joined, so leading empty children leave
          // no leading newline.
          if((values != null && values.length() != 0)) 
          {
            values = values + "\n" + il.getValue();
          }
          else 
          {
            values = il.getValue();
          }
        }
        m_picks.put("uev" + ib.getId(), values);
      }
      else if(ib != null && 
    		  (children = currentItem.getLineItems()) != null && 
    		  ib.getType() == IPresItemBean.OPTION_ITEM  && 
    		  currentItem.getValue() != null && 
    		  currentItem.getValue().equals("notes")) 
      {
        IOptionItemBean oi = (IOptionItemBean)ib;
        String values = null;
        // Same handling as the filelist branch.
        String key = String.valueOf(ib.getId());
        m_picks.put(key, new Integer(currentItem.getQuantity()));

        for (int i = 0; i < children.size(); i++) 
        {
          ILineItem il = (ILineItem)children.get(i);
          
          if((values != null && values.length() != 0)) 
          {
            values = values + "\n" + il.getValue();
          }
          else 
          {
            values = il.getValue();
          }
        }
        m_picks.put("uev" + ib.getId(), values);
      }
      else if(ib != null && 
    		  (children = currentItem.getLineItems()) != null && 
    		  ib.getType() == IPresItemBean.OPTION_ITEM  && 
    		  currentItem.getValue() != null && 
    		  currentItem.getValue().equals("fileupload")) 
      {
        IOptionItemBean oi = (IOptionItemBean)ib;
        String values = null;
        // Same handling as the filelist branch.
        String key = String.valueOf(ib.getId());
        m_picks.put(key, new Integer(currentItem.getQuantity()));

        for (int i = 0; i < children.size(); i++) 
        {
          ILineItem il = (ILineItem)children.get(i);
          
          if((values != null && values.length() != 0)) 
          {
            values = values + "\n" + il.getValue();
          }
          else 
          {
            values = il.getValue();
          }
        }
        m_picks.put("uev" + ib.getId(), values);
      }
      //If the item is a nested model:-
      else if (ib != null 
    		  && (children = currentItem.getLineItems()) != null 
    		  && ib.getType() == IPresItemBean.OPTION_ITEM
    		  && subModel != null
    		  && subModel.trim().length() > 0) 
      {
        // For a nested model, the children go into a new container named after the sub-model,
        // their quantities are divided by this line's quantity, and the container is validated.
        // The resulting XML and the global properties from validation are stored on the bean.
        String key = String.valueOf(ib.getId());
        IConfiguredItem configTransfer = (IConfiguredItem)OMWrapper
            .getObject(IConfiguredItem.class);
        ILineItemContainer container = (ILineItemContainer)OMWrapper
            .getObject(ILineItemContainer.class);
        ArrayList childList = currentItem.getLineItems();
        String subModelConfiguration = null;
        String mName = ib.getStringProperty("CONFIG: SUBMODEL NAME");
        ArrayList props = new ArrayList();
        ArrayList log = new ArrayList();
        String subProps = null;
		// ib is only set when the quantity is above zero, so the divisor is at least 1.
		int qtyDivisor = currentItem.getQuantity();

        if(childList.size() > 0)
        {
          container.setModelName(mName);

		  ArrayList subitems = null;

          for(int i = 0; i < childList.size(); i ++)
          {
            ILineItem li = (ILineItem)childList.get(i);
    				container.addLineItem(li);
          }
          //Now perform a validate here:-
  		  //Mainly to make sure this sub-model configuration does not have invalid picks:-
  		  subitems = container.getAllLineItems();
  		  // getAllLineItems is used here, so nested lines are divided too. Integer division
  		  // applies: a child of 6 under a parent of 3 becomes 2, and a child of 2 becomes 0.
  		  for ( int i = 0; i < subitems.size(); i++ )
  		  {
			  ILineItem li = (ILineItem)subitems.get(i);
			  li.setQuantity(li.getQuantity() / qtyDivisor);
  		  }

          try
          {
    		  ILineItemContainer subModelConfigurationContainer = m_configurator.validate(container,log,props,catalogOrgCode,configurationDate, ignoreCustomerEntitlments);
    		  subModelConfiguration = configTransfer.toXML(subModelConfigurationContainer, "UTF-8");
          }
          catch(ConfiguredItemException ex)
          {
            // Both failures become ConfiguratorException, which extractPicksFromConfigBom turns
            // into InvalidModelPathException.
            throw new ConfiguratorException(ex);
          }
          catch (InvalidModelPathException e) 
          {
        	  throw new ConfiguratorException(e);
          }

          ib.setNestedConfiguration(subModelConfiguration);
          //Now also need to build the properties with globally scoped properties
          //from this sub-model only.
          subProps = buildSubProperties(props, m_model);
          ib.setNestedProperties(subProps);
      }
          // The pick is recorded even when there are no children to validate.
          m_picks.put(key, new Integer(currentItem.getQuantity()));
          if (currentItem.getValue() != null && currentItem.getValue().length() > 0) 
          {
              m_picks.put("uev" + ib.getId(), currentItem.getValue());
          }
      }
      else if (ib != null) 
      {
        String key = String.valueOf(ib.getId());

        double r = ib.getRatio();
        double rr = ib.getRawRatio();
        int qty = currentItem.getQuantity();
        
        // Only r is applied. The quantity is divided by it and rounded, so qty 10 with r 4 gives
        // 2.5 and then 3. If only rr differs from 1, the quantity stays unchanged.
        if (r != 1 || rr != 1) 
        {
          double nqty = Math.round(qty / r);
          if (log.isVerboseEnabled()) 
          {
            log.verbose("r=" + r + " rr=" + rr + " qty=" + qty + " nqty=" + nqty);
          }
          qty = (int)nqty;
        }
        m_picks.put(key, new Integer(qty));
        if (currentItem.getValue() != null && currentItem.getValue().length() > 0) 
        {
          m_picks.put("uev" + ib.getId(), currentItem.getValue());
        }

		// Mark option classes that have children in the model but none picked
		try
		{
		  IModelBean model = m_model;
          IItemBean anObj = null;
          IOptionClassBean optionClass = null;

		  // A non-null but empty children list on an option class that has children in the model
		  // adds id plus "none" with -1. Any exception from this check becomes a
		  // ConfiguratorException.
		  if ( (  anObj = model.getObject(ib.getFullName()) ) != null  )
		  {
			if ( anObj.getType() == IPresItemBean.OPTION_CLASS )
			{
              optionClass = (IOptionClassBean)anObj;
			  if (optionClass != null && optionClass.getChildren().size() > 0 && (children = currentItem.getLineItems()) != null && children.size() == 0) 
			  {
				  m_picks.put( "" + ib.getId() + "none", new Integer(-1));
			  }
			}
		  }
        }
    	catch ( Exception e )
		{
		  throw new ConfiguratorException( e );
		}

        if ((children = currentItem.getLineItems()) != null) 
        {
          for (int i = 0; i < children.size(); i++) 
          {
            walkItems(path, (ILineItem)children.get(i), configurationDate, ignoreCustomerEntitlments);
          }
        }
      } 
      else if ((children = currentItem.getLineItems()) != null) //Object is null but we have children- so walk 'em:-
      {
        for (int i = 0; i < children.size(); i++) 
        {
          walkItems(path, (ILineItem)children.get(i), configurationDate, ignoreCustomerEntitlments);
        }
      }
    }
  }
	/**
	 * The document root carries the model name, language and country, and gets an empty picks node
	 * before parsing. A model that is not found raises InvalidModelPathException.
	 */
	public ServiceDocument extractPicksFromConfigBom(ILineItemContainer container, String language, String country, YTimestamp configurationDate, boolean ignoreCustomerEntitlments) 
	  throws InvalidModelPathException 
	{
	  ServiceDocument ret = new ServiceDocument(ResponseXMLConstants.EXTRACTPICKS.getValue(responseOption)); 
	  ServiceNode picksNode = new ServiceNode(ResponseXMLConstants.PICKS.getValue(responseOption));
	  ret.addAttribute(ResponseXMLConstants.PATH.getValue(responseOption), container.getModelName());
	  ret.addAttribute(ResponseXMLConstants.LANGUAGE.getValue(responseOption), language);
	  ret.addAttribute(ResponseXMLConstants.COUNTRY.getValue(responseOption), country);  
	  
	  ret.addChild(picksNode);
	  
	  try{
	    	if (parse(container, configurationDate, ignoreCustomerEntitlments) == null) 
	    	{
	    		throw new InvalidModelPathException();
	    	}
	      // m_picks is a HashMap, so the pick nodes come out in no fixed order.
	      Iterator i = m_picks.keySet().iterator();
	      while (i.hasNext()) 
	      {
	        String key = (String)i.next();
	        // Only plain item id keys become pick nodes; the "uev" and "none" entries are read
	        // through them.
	        if (key != null && key.startsWith("uev") == false && key.contains("none") == false) 
	        {
	        	Integer quantity = (Integer)m_picks.get(key);
	        	int v = quantity.intValue();
	        	// The key is parsed back into the numeric bean id that walkItems stored.
	        	IItemBean item = m_model.getObject(new Integer(key).intValue());
	          	ServiceNode pickNode = new ServiceNode(ResponseXMLConstants.PICK.getValue(responseOption));
	          	pickNode.addAttribute(ResponseXMLConstants.ITEM.getValue(responseOption), item.getFullName());

	          	pickNode.addAttribute(ResponseXMLConstants.QUANTITY.getValue(responseOption), v);

	          	// Attaches the entered value, if any, that walkItems stored under "uev" plus the
	          	// id.
	          	if (m_picks.get("uev" + key) != null) 
	          	{
              	pickNode.addAttribute(ResponseXMLConstants.VALUE.getValue(responseOption), (String)m_picks.get("uev" + key));            //set UEV attached
	          	}
          		// Items that ConfiguratorUtils reports as dynamic are marked "create" and carry
          		// their id.
          		if (ConfiguratorUtils.isDynamicItem(m_model, item))
              	{
          			pickNode.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), "create");
              		pickNode.addAttribute(ResponseXMLConstants.ITEMID.getValue(responseOption), item.getId());
              	}
          		
          		String nestedConfiguration = item.getNestedConfiguration();
				if(nestedConfiguration != null)
		   		{
				  // The stored XML text is parsed, and its root element is placed under a nested
				  // configuration node.
				  YFCDocument doc = YFCDocument.getDocumentFor(nestedConfiguration);
				  ServiceNode nestedConfigurationNode = new ServiceNode(ResponseXMLConstants.NESTEDCONFIGURATION.getValue(responseOption));
				  ServiceNode configuratorBOM = new ServiceNode(doc.getDocumentElement().getNodeName(),doc.getDocumentElement());
		          nestedConfigurationNode.addChild(configuratorBOM);
		          pickNode.addChild(nestedConfigurationNode);
		   		}
          		
          		String nestedProperties = item.getNestedProperties();
				if(nestedProperties != null)
		   		{
				  // Same wrapping for the nested properties XML built by buildSubProperties.
				  YFCDocument doc = YFCDocument.getDocumentFor(nestedProperties);
				  ServiceNode nestedPropertyNode = new ServiceNode(ResponseXMLConstants.NESTEDPROPERTIES.getValue(responseOption));
				  ServiceNode property = new ServiceNode(doc.getDocumentElement().getNodeName(),doc.getDocumentElement());
		          nestedPropertyNode.addChild(property);
		          pickNode.addChild(nestedPropertyNode);

				}
			
		          picksNode.addChild(pickNode);
	        }
	      }
	      // The input properties node is added only when at least one property has a value.
	      ServiceNode inputPropertiesNode = new ServiceNode(ResponseXMLConstants.INPUTPROPERTIES.getValue(responseOption));
	      for (IStateEntry aExternalInputProperty : m_externalInputProperties) {
	    	ServiceNode propertyNode =  new ServiceNode(ResponseXMLConstants.PROPERTY.getValue(responseOption));
	    	propertyNode.addAttribute(ResponseXMLConstants.PATH.getValue(responseOption), aExternalInputProperty.getPath());
	    	IProperty prop = aExternalInputProperty.getProperty();
	    	// A property with a null value is left out, as in the other input property lists.
	    	if (prop.getValue() == null) continue;
	    	propertyNode.addAttribute(ResponseXMLConstants.NAME.getValue(responseOption), prop.getName());
	    	propertyNode.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), ConfiguratorUtils.getNodeType(prop.getType()));
	    	propertyNode.addAttribute(ResponseXMLConstants.VALUE.getValue(responseOption), prop.getValue().toString());
	    	propertyNode.addAttribute(ResponseXMLConstants.EXTERNAL.getValue(responseOption),"Y");
	    	inputPropertiesNode.addChild(propertyNode);
	      }

	      if (inputPropertiesNode.childSize() > 0) {	    	  
	    	  ret.addChild(inputPropertiesNode);
	      }
	    } catch (ConfiguratorException e) {
	      // A model that fails to load or a nested configuration that fails to validate fails the
	      // extraction, rather than answering with the picks read so far.
	      throw new InvalidModelPathException(e.toString(), e);
	    } 
	    return ret;
    
	 }
}
