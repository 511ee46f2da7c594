package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IUEVDateFormatHandler;
import com.selnolia.api.apps.configurator.OptionClassControlsHolder;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.apps.configurator.bean.MessageBean;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.appservices.configuredItem.AdditionalLinePrice;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class iterates through a configuration
 * using the <code>WalkModel</code> class, and builds up the
 * BOM message of the configuration being
 * iterated upon.
 */
public class BuildBomMessage extends WalkModel implements IBuildBomMessage {


  /** Store the model */
  private IModelBean m_model = null;

  /** Store the name of the model */
  private String m_modelName = null;

  /** Used during configuration */
  private Timestamp m_configurationDate = null;

  /** Store the engine state, if it exists */
  private IState m_engineState = null;

  /** Track errors in the model. */
  private boolean m_hasErrors = false;

  /** Store error messages */
  private ArrayList m_errorMessages = null;

  /**
   * This Map allows HashMap lookup by component ID.
   * It's used to accomodate child items in the BOM message.
   */
  private HashMap m_bomItemMap = new HashMap();

  /** LineItemContainer is used as the main holder for this generated bom */
  private ILineItemContainer m_container = null;

  /**
   * m_smallBom toggles the size of the generated BOM, false builds a standard
   * BOM, and true builds a substantially smaller BOM.
   */
  private boolean m_smallBom = false;

  /** Provide a model from which we can retrieve engine controls, if necessary */
  protected OptionClassControlsHolder m_holder = OptionClassControlsHolder.getInstance();

  /** Store the original output properties, as passed into the constructor */
  protected Map m_outputProperties = null;

  /** Store the external properties */
  private List<IStateEntry> m_externalInputProperties = null;

  /**
   * Constructor intended to be used internally by the implementation, for rebuilding
   * nested submodels.
   * @param model The model which will be walked later with this class
   * @param modelName The name of the model passed
   * @param state The engine state to persue for building properties later on
   * @param configurationDate The configuration date
   */
  public BuildBomMessage(IModelBean model, String modelName, IState state, java.sql.Timestamp configurationDate) {
    super(model);

    m_model = model;
    m_configurationDate = configurationDate;

    // Failures here are only logged, so the object can be left with a null container and later
    // calls will fail.
    try {
      m_modelName = modelName;

      m_outputProperties = model.getOutputProperties();
      m_engineState = state;

      /** Determine whether the model contains errors */
      if (model.getHasErrors()) {
        m_hasErrors = true;
      }

      /** Build the error messages */
      m_errorMessages = model.getMessages();

      /** Create the Line Item Container object to add line items to */
      initContainer(modelName, m_hasErrors, m_errorMessages);
    }
    catch (Exception e) {
      ConfiguratorLogger.error(getClass(), "error building bom", e);
    }
  }

/**
 * Constructor
 *
 * @param model a <code>IModelBean</code> value
 * @param modelName a <code>String</code> value
 * @param state a <code>IState</code> value
 * @param configurationDate a <code>Timestamp</code> value
 * @param externalInputProperties a <code>List</code> value
 */
  public BuildBomMessage(IModelBean model, String modelName, IState state, java.sql.Timestamp configurationDate, List<IStateEntry> externalInputProperties) {
    // The external inputs are stored after the delegated constructor has run, so initContainer
    // does not see them; they are only read later, during the walk and in onFinishTraversal.
    this(model, modelName, state, configurationDate);
    m_externalInputProperties = externalInputProperties;
  }

  /**
   * Set a flag to build a small BOM, that is a BOM
   * with minimal descriptions.
   * @param smallBom toggle the size of the generated BOM, false generates a standard BOM,
   *                 and true generates a substantially reduced size BOM
   */
  public void setSmallBom(
                          boolean smallBom) {
    m_smallBom = smallBom;
  }

  /**
   * Each BOM message is created with a container, this initializes
   * and populates that main container.
   * @param modelName Name of the model being walked to create the BOM
   * @param hasErrors boolean denoting that the BOM contains errors
   * @param errorMessages ArrayList storing errors contained in the model
   * @exception ConfiguratorException
   */
  @SuppressWarnings("unchecked")
	private void initContainer(String modelName,
                             boolean hasErrors,
                             ArrayList errorMessages) throws ConfiguratorException {

    /** Variable to test whether the response is a container only response */
    String containerOnlyString = null;

    /** Create the container object */
    m_container = (ILineItemContainer) OMWrapper.getObject(ILineItemContainer.class);

    /** Set the model name on the container */
    m_container.setModelName(modelName);

    /** Version is required, it is set to 1.0 */
    m_container.setVersionNumber("1.0");

    /** Set a flag denoting that the model has errors */
    m_container.setHasErrors(hasErrors);

    /** Check to see if this is a container only message */
    if ((containerOnlyString = m_model.getStringProperty("CONFIG: CONTAINER ONLY")) != null) {

      /** Determine if either true or yes was passed in */
      if ((containerOnlyString.equalsIgnoreCase("true")) ||
          (containerOnlyString.equalsIgnoreCase("yes"))) {

        m_container.setIsContainerOnly(true);
      }
    }

    /** Add the error messages contained in the model */
    for (int i = 0; (errorMessages != null) && (i < errorMessages.size()); i++) {

      /** Get the message bean from the ArrayList */
      MessageBean msgBean = (MessageBean) errorMessages.get(i);

      /** Build an array for human readable message type */
      String[] types = {"suggest",
                        "warning",
                        "error"
      };

      /** Determine the type */
      String type = types[msgBean.getType()];

      /** Create a IMessage instance */
      IMessage modelMessage = (IMessage) OMWrapper.getObject(IMessage.class,
          msgBean.getMessage(),
          type,
          msgBean.getContributingItem().getFullName());

      /** Add the message to the holder */
      m_container.addMessage(modelMessage);
    }
  }

  /**
   * Iterate through the walk of the object model
   * and log timing information.
   * @return <code>int</code>
   * @exception ConfiguratorException
   */
  public int doWalk() throws ConfiguratorException {
    // The timing is wall-clock time and is only logged at debug level; the walk result is returned
    // unchanged.
    long start = System.currentTimeMillis();
    int ret = super.doWalk();
    long stop = System.currentTimeMillis();

    ConfiguratorLogger.debug(getClass(), "BuildBomMessage took " + (stop - start) + "ms.");

    return ret;
  }

  /**
   * Only implemented to fulfill the WalkModel
   * contract.
   */
  public int onStartTraversal(IItemBean item) throws ConfiguratorException {
    return 0;
  }

  /**
   * Once the model has been iterated over, and our BOM message
   * is built, output properties of the engine state whose path
   * does not match an object in the model, and external input
   * properties whose path does not match a line item, are added
   * to the main LineItem by path.
   */
  public void onFinishTraversal() {

    /** Determine if there are unused properties */
    if ((m_engineState != null) &&
        (m_outputProperties != null)) {

      ArrayList props = m_engineState.getProperties();

      for (int i = 0; i < props.size(); i++) {
        IStateEntry se = (IStateEntry) props.get(i);
        String path = se.getPath();
        String name = se.getName();
        Object val = se.getProperty().getValue();

        /** Is the state entry in the output property list? */
        if (m_outputProperties.get(name) != null) {
          try {
            /** Location of the object. */
            if (m_model.getObject(path) == null) {
              m_container.getMajorLineItem().set(path + "." + name, val);
            }
          }
          catch (Exception ex) {
            ConfiguratorLogger.error(getClass(), "error building bom", ex);
          }
        }
      }
    }

    /**
     * Check for any external input properties that need to be added.
     */
    if (m_externalInputProperties != null) {
      for (IStateEntry aExternalInputProperty : m_externalInputProperties) {
        String path = aExternalInputProperty.getPath();
        Map lineItemsMap = m_container.getLineItemMap();
        // External inputs whose path has no line item land on the major line item, so no input is
        // dropped from the BOM.
        if (lineItemsMap.get(path) == null) {
          IProperty prop = aExternalInputProperty.getProperty();
          m_container.getMajorLineItem().getExternalInputProperties().add(new ConfigProperty(path + "." + prop.getName(), prop.getValue(), prop.getType()));
        }
      }
    }
  }

  /**
   * Builds up the properties for a line item.
   * It checks the output properties, given to the engine,
   * and adds only those properties.
   * @param item An <code>IItemBean</code> object representing
   * an item within the configured item
   * @returns A list of properties for the item supplied
   */
  private List buildProperties(IItemBean item) {
    ArrayList ret = new ArrayList();

    if ((item != null) &&
        (m_outputProperties != null)) {

      /** Use the state, if it exists */
      if (m_engineState != null) {

        /** Iterate over the output properties */
        Iterator outIterator = m_outputProperties.keySet().iterator();

        /** Store the item path */
        String itemPath = item.getFullName();

        /** Add the matching properties to the list, for the path itemPath */
        while (outIterator.hasNext()) {

          /** Get the output property name */
          String outputKey = (String) outIterator.next();

          /** Get a list of state entries from the state */
          ArrayList stateEntries = m_engineState.buildMatchingEntriesList(outputKey);

          for (int i = 0; i < stateEntries.size(); i++) {
            IStateEntry se = (IStateEntry) stateEntries.get(i);

            // Only state entries whose path equals this item's full name are kept; the match is
            // case-sensitive.
            if (se.getPath().equals(itemPath)) {
              IProperty prop = se.getProperty();
              ret.add(new ConfigProperty(prop.getName(),
                                                   prop.getValue(),
                                                   prop.getType()));
            }
          }
        }
      }
      else {
        // Without an engine state, values come from the item's own properties, filtered to the
        // output property names.
        IPropertyList props = item.getProperties();

        for (Iterator i = m_outputProperties.keySet().iterator();
             i.hasNext(); ) {
          String key = (String) i.next();

          IProperty prop = null;
          if ((prop = props.get(key)) != null) {
            ret.add(new ConfigProperty(prop.getName(),
                                                 prop.getValue(),
                                                 prop.getType()));
          }
        }
      }
    }

    // This returns null rather than an empty list, so callers set properties only when at least
    // one matched.
    return (ret.size() == 0) ? null : ret;
  }

  /**
   * Build the external properties if they exist
   * @param item An <code>IItemBean</code> object representing
   * an item within the configured item
   * @returns A list of properties for the item supplied
   */
  private List<IProperty> buildExternalProperties(IItemBean item) {
    List<IProperty> ret = new ArrayList<IProperty>();

    if ((item != null) && (m_externalInputProperties != null)) {
      String itemFullName = item.getFullName();
      for (IStateEntry aExternalInputProperty : m_externalInputProperties) {
        // External properties match the item path without regard to case, unlike the engine state
        // match above.
        if (itemFullName.equalsIgnoreCase(aExternalInputProperty.getPath())) {
          IProperty prop = aExternalInputProperty.getProperty();
          ret.add(new ConfigProperty(prop.getName(), prop.getValue(), prop.getType()));
        }
      }
    }

    return (ret.size() == 0) ? null : ret;
  }
  /**
   * Callback method from the superclass WalkModel
   * whenever a line item is ready to be added to
   * the BOM.
   */
  public void addLineItem(
                          int depth,
                          String sku,
                          String uom,
                          String name,
                          String description,
                          int qty,
                          double price,
                          int itemKey,
                          String value,
                          int itemId,
                          String visible,
                  		  String rulePicked,
                  		  int childrenCount) throws ConfiguratorException {

    /** get the item for additional, special properties */
    IItemBean item = m_model.getObject(itemId);

    /** Determine if the item has a price locked property */
    IProperty priceLockProp = item.getProperties().get("CONFIG: PRICE LOCKED");

    /** Store the lead time */
    double leadTimeVal = item.getLeadTime();

    // Item id 0 is treated as the root and gets no parent. Every other item is looked up by id so
    // its line item can be nested under the parent's line item.
    IItemBean parent = (item.getId() == 0) ? null : m_model.getParentObject(item.getId());

    ILineItem lineItem = (ILineItem) OMWrapper.getObject(ILineItem.class);

    List props = buildProperties(item);
    List auxPrices = null;
    if (props != null) {
      lineItem.setProperties(props);
    }

    /** Process any external input properties */
    List<IProperty> externalProps = buildExternalProperties(item);
    if (externalProps != null) {
      lineItem.setExternalInputProperties(externalProps);
    }

    /**
     * Items with a SKU but no unit of measure default to EACH.
     */
    if ((uom == null) && (sku != null) && (sku.trim().length()>0)) {
      uom = "EACH";
    }
    lineItem.setUOM(uom);
    lineItem.setSku(sku);
    lineItem.setName(name);
    lineItem.setDescription(description);
    lineItem.setQuantity(qty);
    // This builds the BigDecimal from the double's shortest decimal form, so a price such as 0.1
    // stays 0.1 and a half cent rounds up in the totals.
    lineItem.setPrice(BigDecimal.valueOf(price));
    lineItem.setItemKey(new Long(itemKey));

    /** Associate a value if it exists */
    if (value != null) {

      /** Set the value on the LineItem */
      lineItem.setValue(value);
    }

    /** Take action if the property actually exists */
    if (priceLockProp != null) {
      Double lockVal;

      /** Set the is price locked flag for a positive numeric property */
      if ((priceLockProp.getType() == 1) &&
          ((lockVal = (Double) priceLockProp.getValue()) != null) &&
          (lockVal > 0.0)) {
        lineItem.setIsPriceLocked(true);
      }
      else {
        lineItem.setIsPriceLocked(false);
      }
    }
    else {

      /** Set the price locked flag to null */
      lineItem.setPriceLockedFlag(null);
    }

    /** Set the logical ID used by rules, UI, and configurator */
    lineItem.setItemId("" + itemId);

    /** Set the visibility boolean */
    lineItem.setIsVisible(visible.equalsIgnoreCase("true"));

    /** Set the rule picked boolean */
    lineItem.setIsRulePicked(rulePicked.equalsIgnoreCase("true"));
    
    /** Store aux prices */
    if ((auxPrices = item.getAuxPrices()) != null) {
      lineItem.setAuxilaryPrices(auxPrices);
    }

    /** Store the lead time */
    if (leadTimeVal > 0.0) {
      lineItem.setLeadTime(leadTimeVal);
    }

    /** Store additional line price locked information */
    lineItem.setAdditionalLinePrices(getAdditionalLinePrices(item));

    // Root items go straight into the container; everything else is nested under the line item
    // already built for its parent.
    if (parent == null) {
      m_container.addLineItem(lineItem);
    }
    else {
      IOptionClassBean ocb = (parent instanceof IOptionClassBean) ? (IOptionClassBean) parent : null;
      IOptionClassBean self = (item instanceof IOptionClassBean) ? (IOptionClassBean) item : null;
      // The behavior is looked up only when the parent is an option class, so a null behavior here
      // means the parent is not one. A parent option class whose control has no behavior is treated
      // as not entry-style.
      String behavior = (ocb == null) ? null : m_holder.getControlBehavior(ocb.getCatalogOrgCode(), ocb.getControlName());

      // A child is attached under its parent only when the parent is not an entry-style option
      // class, or the child has a non-blank value, or the child is itself an option class. It also
      // needs a positive quantity or, for an option class, at least one child. Children failing
      // this test are still recorded in m_bomItemMap but do not appear in the BOM.
      if (((ocb == null)  ||
          (behavior.indexOf("entry") < 0) ||
          ((lineItem.getValue() != null) && (lineItem.getValue().trim().length() > 0) ||
          (self!=null))) &&
          ((lineItem.getQuantity() > 0) || ((self!=null) && (self.getChildren().size()>0)))) {
        // Line items are registered in m_bomItemMap only after they are built, so a parent must
        // have been added before its children for this lookup to find it. The walk visits items in
        // that order; a parent that was filtered out and never added makes this lookup return
        // null.
        ILineItem container = (ILineItem) m_bomItemMap.get(new Integer(parent.getId()));
        container.addLineItem(lineItem);
      }
    }

    /** Add the our new bom element to the BOM tracker map */
    m_bomItemMap.put(new Integer(itemId), lineItem);
  }

  /**
   * Retrieve additional line locked prices which are store in the properties
   * @param item the IItemBean object to retrieve the localized prices
   * @return the locked additional line prices of the item
   */
  private List<IAdditionalLinePrice> getAdditionalLinePrices(IItemBean item) {
    List<IAdditionalLinePrice> additionalPriceList = new ArrayList<IAdditionalLinePrice>();

    // Each locked additional price needs a matching "MPT: <name>" property. For example, "CONFIG:
    // MPT_PRICE LOCKED_LIST" set to "yes" reads the price from "MPT: LIST". Locks with no matching
    // MPT property are skipped.
    ArrayList propList = item.getProperties().getMatching("CONFIG: MPT_PRICE LOCKED_*");

    if ((propList != null) && (propList.size() > 0))  {
      for (Object propObj : propList) {
        IProperty prop = (IProperty)propObj;
        String value = (String)prop.getValue();
        //only locked prices are added.
        if (("true".equalsIgnoreCase(value) || ("yes".equalsIgnoreCase(value)))) {
          //need to remove the CONFIG: MPT_PRICE LOCKED_ prefix.
          String mptName = prop.getName().replaceFirst("CONFIG: MPT_PRICE LOCKED_", "");
          IProperty mptProp = item.getProperties().get("MPT: "+mptName);
          if (mptProp != null) {
            Double price = (Double) mptProp.getValue();
            IAdditionalLinePrice alp = new AdditionalLinePrice();
            alp.setPriceTypeName(mptName);
            alp.setPrice(price);
            alp.setPriceLocked(true);
            additionalPriceList.add(alp);
          }
        }
      }
    }

    return(additionalPriceList);
  }

  /**
   * method to add additional nested item
   *
   * @param depth an <code>int</code> value
   * @param subItem a <code>ILineItem</code> value
   * @exception ConfiguratorException if an error occurs
   */
  protected void addNestedItems(int depth, ILineItem subItem) throws ConfiguratorException {
    ArrayList children = subItem.getLineItems();
    String visStr = subItem.getIsVisible()?"true":"false";
    String ruleStr= subItem.getIsRulePicked()?"true":"false";
    // A built line item is fed back through addLineItem with its id parsed as an integer, then its
    // children are added depth-first one level deeper; the original children are not attached
    // directly.
    addLineItem(depth,
              subItem.getSku(),
              subItem.getUOM(),
              subItem.getName(),
              subItem.getDescription(),
              subItem.getQuantity(),
              subItem.getPrice().doubleValue(),
              subItem.getItemKey().intValue(),
              subItem.getValue(),
              Integer.parseInt(subItem.getItemId()),
              visStr,
              ruleStr,
              children.size());

    if (children.size()>0) {
      for (int i=0; i<children.size(); i++) {
        ILineItem child = (ILineItem)children.get(i);
        if (child != null) {
          addNestedItems(depth+1, child);
        }
      }
    }
  }

  /**
   * Callback method from the superclass WalkModel's <code>doWalk</code> public method
   * There is only one callback used in this class, no expand/collapse callbacks are used.
   * @param item The item entered during the walk
   * @exception ConfiguratorException
   */
  public int onItemEntry(IItemBean item) throws ConfiguratorException {

    int qty = 0;
    int itemKey = item.getItemKey();
    String sku = item.getSKU();
    String name = item.getName();
    String uom = item.getStringProperty("UI: PRODUCT UOM");
    // Expanded descriptions need the engine state and are skipped when building a small BOM.
    String description = (m_smallBom == false) && (m_engineState != null) ? item.getExpandedDescription(m_engineState) : item.getDescription();
    String value = null;
    int itemId = item.getId();
    String visible = "true";
    String rulePicked = "false";
    
    int childrenCount = 0;

    String specialProp = item.getStringProperty("UI: UEV ATTACH");

    /** Nested configuration, assume no quantity for the purpose of BOM testing */
    String subConfiguration = null;

    /** Get the instance / value */
    if (item.getType() == IPresItemBean.OPTION_ITEM) {
      OptionItemBean itemBean = (OptionItemBean) item;
      OptionClassBean ocb = (OptionClassBean) getParent();
      value = ((OptionItemBean) item).getUEVSelection();
      
      /** An empty selection is treated as no value. */
      if(value != null && value.length() == 0) {
      	value = null;
      }
      
      /** Date type UEV */
      if (itemBean.getUEVType() == 6) {
      	value = formatDateTypeUEV(value);
      }
    }

    /** Don't count bundle intervals against the item */
    if (item.getEntitlement() == true) {
      // Quantity stays 0 unless the item is entitled. For example, a quantity of 3 with a ratio of
      // 0.5 gives 1, because the cast truncates.
      qty = (int) (item.getQuantity() * item.getRatio());
    }

    /** Should the item be visible in the BOM message? */
    if ((item.getIgnoreInQuote() == true) ||
        (item.getStartDate() > m_configurationDate.getTime()) ||
        ((item.getEndDate() > 0) && (item.getEndDate() < m_configurationDate.getTime())) ||
        (item.getQuantity() <= 0)) {
      visible = "false";
    }

    /** Is the item a rule pick, how should we show them in the bom? */
    if (item.getIsRulePick()) {
      rulePicked = "true";
    }
    
    /** Store the number of children of an option class or model */
    if(item.getType() == IPresItemBean.OPTION_CLASS) {
    	OptionClassBean ocb = (OptionClassBean)item;
    	childrenCount = ocb.getChildren().size();
    }
    else if(item.getType() == IPresItemBean.MODEL) {
    	ModelBean mb = (ModelBean)item;
    	childrenCount = mb.getChildren().size();
    }
    
    /**
     * Handle nested configuration cases
     */
    if ((childrenCount == 0) &&
        (subConfiguration = item.getNestedConfiguration()) != null &&
        (subConfiguration.trim().length() > 0)) {

        /** Create another IConfiguredItem */
        IConfiguredItem subConfigParser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);

        try {
          ILineItemContainer container = subConfigParser.parse(subConfiguration);
          container.getAllLineItems();
          item.getStringProperty("CONFIG: SUBMODEL NAME");

          String displayProp = item.getStringProperty("UI: DISPLAY RESULTS");
          String desc = null;
          if (displayProp != null) {
            desc = description + item.getAndExpandProperty(displayProp, m_engineState);
          }
          else {
            desc = description;
          }

          /** Add this nested configurator type node as a line item */
          addLineItem(
                      getModelDepth() + 1,
                      sku,
                      uom,
                      name,
                      desc,
                      qty,
                      item.getPrice(),
                      itemKey,
                      value,
                      itemId,
                      visible,
                      rulePicked,
                      1);

                  if(container.getMajorLineItem() != null) {
                  	// The holder is the line item that the addLineItem call just above stored
                  	// under this item's id. That call must stay before this lookup.
                  	ILineItem holder = (ILineItem)m_bomItemMap.get(new Integer(item.getId()));
                  	String containerPath = item.getFullName() + ".";

                    container.getMajorLineItem().getLineItems();

                    ArrayList items = container.getAllLineItems();

          //The bom component already has a qty attached to it, so we need to factor that in to the qty of each of its components.
                   for (int i = 0; i < items.size(); i++) {
                        ILineItem subitem = (ILineItem)items.get(i);
                        // Each sub-configuration line scales by the host item's own quantity times
                        // its ratio, truncated toward zero. For example, a sub-line of 3 under a
                        // host of quantity 2 with ratio 1.5 becomes 3 * 2 * 1.5 = 9, while a
                        // product of 2.5 becomes 2.
                        Double qtyDouble = new Double((subitem.getQuantity() * item.getQuantity() * item.getRatio()));
                        int newqty = qtyDouble.intValue();
                        subitem.setQuantity(newqty);
                   }
                      
              // The whole major line item of the parsed sub-configuration is grafted under the
              // host line item. Its quantities are already scaled at this point.
              holder.addLineItem(container.getMajorLineItem());
                  
			
          }
        }
        catch (ConfiguredItemException ex) {
          throw new ConfiguratorException(ex);
        }
    }

    /**
     * Items with a UEV attach property are added as a single
     * line item carrying that property as its value.
     */
    else if ((value != null) &&
             (!value.equalsIgnoreCase("None")) &&
             (specialProp != null) &&
             (specialProp.length() > 0)
          && (childrenCount == 0)) {

          new StringTokenizer(value, "\r\n");

          String displayProp = item.getStringProperty("UI: DISPLAY RESULTS");
          String desc = null;

          ILineItem fileUploadItem = null;

          if (displayProp != null) {
            desc = description + item.getAndExpandProperty(displayProp, m_engineState);
          }
          else {
            desc = description;
          }

      addLineItem(
                  getModelDepth() + 1,
                  sku,
                  null,
                  name,
                  desc,
                  qty,
                  item.getPrice(),
                  itemKey,
                  specialProp,
                  itemId,
                visible,
                rulePicked,
                  1);
    }

    /** Otherwise running as usual */
    else {

        String displayProp = item.getStringProperty("UI: DISPLAY RESULTS");
        String desc = null;

        if (displayProp != null) {
          desc = description + item.getAndExpandProperty(displayProp, m_engineState);
        }
        else {
          desc = description;
        }

        // Option items under an entry-style control are added only when the selection is non-blank
        // and not the zero value for its type: "0" for types 3 and 6, "0.0" for type 1. Type 6
        // appends the formatted date rather than the raw selection, and any other UEV type is
        // dropped.
        if (item.getType() == IPresItemBean.OPTION_ITEM) {

          ModelBean model = (ModelBean) getRoot();
          OptionClassBean ocb = (OptionClassBean) getParent();
          OptionItemBean oib = (OptionItemBean) item;
          String controlName = ocb.getControlName();
          String behvior = m_holder.getControlBehavior(model.getCatalogOrgCode(), controlName);

          /**
           * Only add this item if it has an instance or quantity
           */
          if (behvior!=null && behvior.indexOf("entry")>=0) {
            String uevSelection = oib.getUEVSelection();
            if (uevSelection!=null && uevSelection.trim().length()>0) {
              if (oib.getUEVType() == 0 && uevSelection.length()>0) {
                addLineItem(
                            getModelDepth() + 1,
                            sku,
                            uom,
                            name,
                            desc + " " + uevSelection,
                            qty,
                            item.getPrice(),
                            itemKey,
                            value,
                            itemId,
                            visible,
                            rulePicked,
                            childrenCount);
                          }
                else if (oib.getUEVType() == 3 && !uevSelection.equals("0")) {
                  addLineItem(
                              getModelDepth() + 1,
                              sku,
                              uom,
                              name,
                              desc + " " + uevSelection,
                              qty,
                              item.getPrice(),
                              itemKey,
                      value,
                              itemId,
                              visible,
                              rulePicked,
                              childrenCount);
                }
                            
                            
                else if (oib.getUEVType() == 1 && !uevSelection.equals("0.0")) {
                  addLineItem(
                              getModelDepth() + 1,
                              sku,
                              uom,
                              name,
                              desc + " " + uevSelection,
                              qty,
                              item.getPrice(),
                              itemKey,
                      value,
                              itemId,
                              visible,
                              rulePicked,
                              childrenCount);
                }
                else if (oib.getUEVType() == 6 && !uevSelection.equals("0")) {
                  addLineItem(
                              getModelDepth() + 1,
                              sku,
                              uom,
                              name,
                              desc + " " + value,
                              qty,
                              item.getPrice(),
                              itemKey,
                      value,
                              itemId,
                              visible,
                              rulePicked,
                              childrenCount);
                }
              }
            }

            /** Add the line item with quantity */
            else if (qty > 0  || childrenCount > 0) {
          addLineItem(
                      getModelDepth() + 1,
                      sku,
                      uom,
                      name,
                      desc,
                      qty,
                      item.getPrice(),
                      itemKey,
                      value,
                      itemId,
                      visible,
                      rulePicked,
                      childrenCount);
        }
      }
      else if (qty > 0 || childrenCount > 0) {
        addLineItem(
                    getModelDepth() + 1,
                    sku,
                    uom,
                    name,
                    desc,
                    qty,
                    item.getPrice(),
                    itemKey,
                    value,
                    itemId,
                    visible,
                    rulePicked,
                  childrenCount);
      }
    }
    return 0;
  }

  /**
   * This method converts string value date that is passed in to a human readable format
   * @param value <code>String</code> The string version of the UEV date in long
   * @return <code>String</code> -  A string containing the human readable date format
   */
  private String formatDateTypeUEV(String value) {
    Date tempDate = null;
    try {
      // A value that is not a number is logged and returned unchanged, and a value of 0 or less is
      // also returned unchanged.
      long tempTime = Long.parseLong(value);
      if (tempTime > 0)
        tempDate = new Date(tempTime);
    }
    catch (NumberFormatException e) {
      ConfiguratorLogger.warn(this.getClass(), "value passed in not valid.");
    }

    if (tempDate != null) {
      IUEVDateFormatHandler uevDateFormatHandler = null;

      try {
        uevDateFormatHandler =
		    (IUEVDateFormatHandler)OMWrapper.getObject(IUEVDateFormatHandler.class);
      } catch (ObjMgrException e1) {
        ConfiguratorLogger.error(this.getClass(), "ObjectMap entry not available for IUEVDateFormatHandler");
      }

      // Without a registered handler, the locale pattern is used with Y and D lowered to the
      // SimpleDateFormat year and day-of-month letters.
      if (uevDateFormatHandler == null) {
        ConfiguratorLogger.error(this.getClass(), "ObjectMap entry not available for IUEVDateFormatHandler, using the default implementation");
        /**
         * Get the java locale date pattern
         */
        String datePattern = SelnoliaI18N.getFourDigitYearLocaleDatePattern();

        datePattern = datePattern.replaceAll("Y", "y");
        datePattern = datePattern.replaceAll("D", "d");

        /**
         * Format the date
         */
        SimpleDateFormat simpleDtFormat = new SimpleDateFormat(datePattern);
        value = simpleDtFormat.format(tempDate);
      }
      else {
        value = uevDateFormatHandler.formatDate(tempDate);
      }
    }
    return value;
  }

  /**
   * Callback method from the superclass WalkModel's <code>doWalk</code> method,
   * nothing is added to the BOM here.
   */
  public int onItemExit(IItemBean item) {
	  int childrenCount = 0;
	  
	  if(item.getType() == IPresItemBean.OPTION_CLASS) {
	  	IOptionClassBean ocb = (OptionClassBean)item;
	  	childrenCount = ocb.getChildren().size();
	  }
	  else if(item.getType() == IPresItemBean.MODEL) {
	  	IModelBean mb = (ModelBean)item;
	  	childrenCount = mb.getChildren().size();
	  }

    return 0;
  }

  /**
  * <b>getXmlMessage</b> - Gets the XML representation of the LineItemContainer object,
  * encoded as UTF-8. The ILineItemContainer instance can also be retrieved via
  * <code>getLineItems()</code>.
  * @return <code>String</code> - The XML object model string value
  * @exception ConfiguratorException
  * @see getLineItems()
  */
  public String getXmlMessage() throws ConfiguratorException {
    IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
    String ret = null;

    // Compressing before serialising means the XML and getLineItems both reflect the compressed
    // container.
    m_container.compress();

    try {
      ret = parser.toXML(m_container, "UTF-8");
    }
    catch (ConfiguredItemException ex) {
      throw new ConfiguratorException(ex);
    }

    return ret;
  }

  /**
   * <b>getLineItems</b> - Get the container object
   * @return <code>ILineItemContainer</code> - Get the IConfiguredItem instance (AKA ILineItemContainer)
   * @exception ConfiguratorException
   */
  public ILineItemContainer getLineItems() throws ConfiguratorException {
    m_container.compress();
    return m_container;
  }

} // End of class
