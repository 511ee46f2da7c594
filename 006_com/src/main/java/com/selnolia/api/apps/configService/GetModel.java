/*
 * Answers configuration requests for models loaded per catalog organization. It looks up a model,
 * turns the caller's picks or XML picks into a pick map, and applies entitlements, prices, picks
 * and input properties to get a rule state. It then fires rules, computes the price, and returns
 * the result as a tree or flat ServiceDocument or as a bill of materials. The private pipeline
 * managePicksAndBuildResponse serves managePicks, punchIntoSubModel and returnFromSubModel, and
 * its fixed order of steps is what these callers rely on. Sub-model navigation keeps a
 * caller-owned list of ParentConfiguration entries used as a stack: punching in pushes the
 * parent's bill of materials and inputs and moves one depth deeper. Returning pops the last entry
 * and rebuilds the parent from its stored configuration, with the child's output attached to the
 * punch-in item.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IPresProperty;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.selnolia.appservices.configuredItem.LineItem;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * The GetModel class enables an application to view information related
 * to a specific model.  This information includes the model's options and properties,
 * the valid values of enumerated properties, and associated application data, such
 * as images for each media.
 * <p>
 * Although public constructors for this class are supported,
 * it is best to use the {@link OMWrapper} class to instantiate
 * this class by using the class name {@code "com.selnolia.api.apps.configService.GetModel"}
 * to take advantage of all the services provided by the Object Manager.
 * <p>
 * To instantiated a {@code GetModel} in this way, use
 * {@link OMWrapper#getObject(String, Object[])} with the two
 * arguments as the organization code of the organization whose pricing, entitlements,
 * and catalog information must be used by the model, and the absolute file path
 * to the directory that contains the model files.
 *
 *
 */
public class GetModel extends BaseService {

  /**
   * Shared logger. Where a ConfiguratorException is caught it is logged here; getModel,
   * managePicks and generateBom then return null, while the two sub-model navigation methods
   * rethrow it.
   */
  private static final YFCLogCategory log = YFCLogCategory.instance(GetModel.class);
    /**
     * The responseType value that selects a tree response in getModel. Any other value, not just
     * FLAT_RESPONSE, produces a flat response.
     */
    public static final int TREE_RESPONSE = 1;
    public static final int FLAT_RESPONSE = 0;
    /**
     * Catalog organization passed to every configurator.getModel call and to the XML pick parser
     * in this class. The constructor sets it once and nothing reassigns it.
     */
    private String catalogOrganizationCode = null;

    /**
     * Passes the model directory to BaseService and keeps the catalog organization code for later
     * model lookups; neither argument is checked for null here.
     */
    public GetModel(String catalogOrgCode, String modelDir){
        super(modelDir);
        this.catalogOrganizationCode = catalogOrgCode;
    }

    /**
     * This service returns either a flat or tree response based on the responseType.
     * If a ConfiguratorException occurs, it is logged and null is returned.
     *
     * @param filter
     * @param modelPath
     * @param depth
     * @param responseType
     * @param language
     * @param country
     * @return
     *
     * @throws InvalidModelPathException If {@code modelPath} or the model file 
     *                                   specified in {@code modelPath} does not exist.
     */
    public ServiceDocument getModel(ModelNodeFilter filter, String modelPath, int depth,
        int responseType, String language, String country) throws InvalidModelPathException {

        // Stays null when a ConfiguratorException is caught, which is how a failure reaches the
        // caller.
        ServiceDocument ret = null;

      // A trailing .xml is stripped so the configurator receives the path without its extension,
      // for example "cars/sedan.xml" (14 characters) becomes substring(0, 10), "cars/sedan".
      // modelPath must not be null, since endsWith is called on it.
      if(modelPath.endsWith(".xml")){
        modelPath = modelPath.substring(0,  modelPath.length() - 4);
      }

      try {

            // The configurator is fetched through OMWrapper on every call rather than kept in a
            // field.
            IConfigurator configurator = (IConfigurator)OMWrapper.getObject(IConfigurator.class);
            IModelBean model = configurator.getModel(this.catalogOrganizationCode, modelPath);

            // A null model means the path did not resolve to a model, and this is reported to the
            // caller as InvalidModelPathException.
            if(model == null){
                throw new InvalidModelPathException();
            }

            // BuildResponse wraps the model together with the filter and the depth, boxed as an
            // Integer, that are used when the response is rendered.
            BuildResponse response = (BuildResponse)OMWrapper.getObject(BuildResponse.class, model, filter, Integer.valueOf(depth));

            // Only TREE_RESPONSE (1) selects the tree form; 0 or any other value, such as 2, falls
            // through to the flat form.
            if(responseType == TREE_RESPONSE){

                  ret = response.createTreeResponse(modelPath, language, country);

            }

            else {

                  ret = response.createFlatResponse(modelPath, language, country);

            }

            // The model is released only after the response document has been created, because the
            // BuildResponse built from it is used until then.
            configurator.releaseModel(model);
      } catch (ConfiguratorException ex) {
          // The exception is logged and not rethrown, so ret stays null.
          log.error("Caught exception getting a model", ex);
      }

        return ret;
    }


    /**
     * This method assumes that the model is in the "selected" state.
     *
     * @param mBean
     * @param picks
     * @param mState
     * @param resolveItem
     */
    private void handleResolve(IModelBean mBean, Map picks, IState mState, String resolveItem){

        // Marks a constraint resolution for resolveItem on the state and rewrites the pick map so
        // that this item holds the pick within its option class. If the item or its parent cannot
        // be found, the error is logged and both picks and state are left unchanged.
        IItemBean item = null;
        IOptionClassBean parent = null;

        try {

            // Looks the item up by the name the caller sent. A lookup error leaves item null, and
            // nothing further happens.
            item = mBean.getObject(resolveItem);

        } catch(ConfiguratorException ex){
            log.error("could not find item " + resolveItem, ex);
        }

        if(item != null){
            try {

                // The item's parent, found by numeric id and cast to an option class bean, is the
                // class whose children are scanned below.
                parent = (IOptionClassBean)mBean.getParentObject(item.getId());

            } catch(ConfiguratorException ex){
                log.error("could not find parent of item " + resolveItem, ex);
            }
        }

        if(parent != null){

            ArrayList children = parent.getChildren();
            String undoId = null;
            // -2 is the quantity written for the item when it has no entry of its own in picks, so
            // the item is still put into the map.
            int qty = -2;

            // Records on the _model path that constraints are being resolved, and the full name of
            // the item concerned, before the pick map is changed.
            mState.add("_model", new ConfigProperty("resolveConstraints", "yes", 0), 1);
            mState.add("_model", new ConfigProperty("resolveItemName", item.getFullName(), 0), 1);

            // Scans the siblings. In a single-select class every other picked sibling is removed
            // and the last one becomes undoId, while the item's own entry supplies qty. Example:
            // siblings 11 (picked, qty 1) and 12 (the item, picked with qty 3) give undoId "11"
            // and qty 3. In a multi-select class, 11 stays picked and undoId stays null.
            for(int i=0;i<children.size();i++){

                IItemBean child = (IItemBean)children.get(i);
                // Pick map entries for children are read using the decimal string form of the
                // child id as the key.
                String childId = Integer.toString(child.getId());
                Integer q = (Integer)picks.get(childId);

                // A sibling that is not picked, or a picked sibling in a multi-select class,
                // matches neither branch and is left alone.
                if(child.getId() != item.getId() && q != null){
                    if(parent.getIsSingleSelect()){
                        picks.remove(childId);
                        undoId = childId;
                    }
                } else if(q != null) {
                    qty = q.intValue();
                }
            }

            // The item's entry is written with the quantity found above, or -2 if the scan found
            // none.
            picks.put(item.getId(), new Integer(qty));
            // undoId is null when no sibling was removed. _removeId records the resolved item's
            // numeric id.
            mState.add("_model", new ConfigProperty("_undoId", undoId, 0), 1);
            mState.add("_model", new ConfigProperty("_removeId", Integer.valueOf(item.getId()), 0), 1);
        }
    }

    /**
     * The managePicks method is responsible for handling picks to the configurator.
     * If a ConfiguratorException occurs, it is logged and null is returned.
     *
     * @param picksList
     * @param filter
     * @param modelPath
     * @param depth
     * @param language
     * @param country
     * @param resolveItem
     * @param currency
     * @param customerId
     * @param enterpriseCode
     * @param organizationCode
     * @param configurationDate
     * @param ignoreCustomerEntitlments
     * @return
     * @throws InvalidModelPathException
     */
    public ServiceDocument managePicks(ArrayList<Pick> picksList, 
                                       ModelNodeFilter filter, 
                                       String modelPath, 
                                       int depth, 
                                       String language, 
                                       String country, 
                                       String resolveItem, 
                                       String currency, 
                                       String customerId, 
                                       String enterpriseCode, 
                                       String organizationCode, 
                                       YTimestamp configurationDate, 
                                       boolean ignoreCustomerEntitlments) throws InvalidModelPathException {

        // Delegates with a null firing phase.
        return managePicks(picksList, filter, modelPath, depth, language, country, resolveItem, currency, 
                customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, null);
    }


    public ServiceDocument managePicks(ArrayList<Pick> picksList, 
                                       ModelNodeFilter filter, 
                                       String modelPath, 
                                       int depth, 
                                       String language, 
                                       String country, 
                                       String resolveItem, 
                                       String currency, 
                                       String customerId, 
                                       String enterpriseCode, 
                                       String organizationCode, 
                                       YTimestamp configurationDate, 
                                       boolean ignoreCustomerEntitlments, 
                                       String sFiringPhase) throws InvalidModelPathException {
        
        // Fills the remaining arguments with no XML picks, model depth 0, no input properties and
        // no parent configuration list.
        return managePicks(picksList, filter, modelPath, depth, language, country, resolveItem, 
                currency, customerId, enterpriseCode, organizationCode, configurationDate, 
                ignoreCustomerEntitlments, sFiringPhase, null, 0, null, null);
    }


    /**
     * Shared pipeline that loads the model either from xmlPicks or from modelPath plus picksList,
     * and can attach a returning child configuration to a punch-in item. It then applies
     * entitlements and prices, picks, resolve handling and parent and external input state, fires
     * the rules and computes the price. It returns a filled BuildResponse without releasing the
     * model, so the caller renders and then releases it. ConfiguratorException propagates to the
     * caller.
     */
    private BuildResponse managePicksAndBuildResponse(ArrayList<Pick> picksList,
                                                      ModelNodeFilter filter,
                                                      String modelPath,
                                                      int depth,
                                                      String language,
                                                      String country,
                                                      String resolveItem,
                                                      String currency,
                                                      String customerId,
                                                      String enterpriseCode,
                                                      String organizationCode,
                                                      YTimestamp configurationDate,
                                                      boolean ignoreCustomerEntitlments,
                                                      String sFiringPhase,
                                                      String xmlPicks,
                                                      int modelDepth,
                                                     Map<String, List> inputPropertiesMap,
                                                     ArrayList<ParentConfiguration> parentConfigurationList,
                                                     String childConfiguration,
                                                     String childProperties,
                                                     String punchInItem) throws InvalidModelPathException, ConfiguratorException {

        IConfigurator configurator = (IConfigurator)OMWrapper.getObject(IConfigurator.class);
        // The firing phase is set on this configurator before any rule runs; a null value is
        // passed on as it is.
        configurator.setFiringPhase(sFiringPhase);
        // Worked out up front from the last entry of the parent list, or null at the top level,
        // and handed to applyPicks later.
        Integer parentPunchInItemId = getParentPunchInItemId(parentConfigurationList);

        IModelBean model = null;
        Map pickMap = null;
        boolean usingXmlPicks = false;

        // When xmlPicks is given, both the model and the pick map come from parsing that XML, and
        // modelPath is not used to load the model.
        if(xmlPicks != null){

            IXmlPickMapper xmlPickMapper = (IXmlPickMapper)OMWrapper.getObject(IXmlPickMapper.class);
            model = xmlPickMapper.parse(this.catalogOrganizationCode, xmlPicks, configurationDate, ignoreCustomerEntitlments);
            pickMap = xmlPickMapper.getPicks();
            // Tells applyPicks that the pick map was produced from XML rather than from Pick
            // objects.
            usingXmlPicks = true;

            List externalInputProperties = xmlPickMapper.getExternalInputProperties();
            List mergedList = null;
            
            // If input properties are present in xmlPicks as well as given as part of method parameter then merge the two.
            if(inputPropertiesMap != null){
                // Properties parsed from the XML are the primary list and the caller's external
                // properties the secondary one. When a name and path clash, the caller's entry is
                // kept.
                mergedList = mergeExternalInputPropertiesList(externalInputProperties, inputPropertiesMap.get("external"));
            }else{
                mergedList = externalInputProperties;
                // A new map is created so the parsed external properties can still be passed on;
                // from here on the local variable refers to this map, not the caller's null.
                inputPropertiesMap = new HashMap<String, List>(2); 
            }
            // When the caller supplied a map, this overwrites its "external" entry in place, so
            // the caller sees the merged list afterwards.
            inputPropertiesMap.put("external", mergedList);

        } else{
           	// Same .xml stripping as in getModel, applied only on the path-based branch.
           	if(modelPath.endsWith(".xml")){
           	  modelPath = modelPath.substring(0,  modelPath.length() - 4);
           	}
        	
	        model = configurator.getModel(this.catalogOrganizationCode, modelPath);

	        if(model == null){
	            throw new InvalidModelPathException();
	        }
        
            // ConfiguratorPicks maps the caller's Pick objects onto the loaded model to produce
            // the pick map.
            ConfiguratorPicks picks = (ConfiguratorPicks)OMWrapper.getObject(ConfiguratorPicks.class, model, picksList);
            pickMap = picks.getPickMap();
            
        }

        /*
         *  this is the case when returning from a sub-model. In this case
         *  the properties and child-configuration produced by the sub-model
         *  are attached to the punch-in option item of this (parent) model.
         */
        if((childConfiguration != null || childProperties != null) && punchInItem != null){
            // Used when returning from a sub-model. The punch-in item is looked up by name in this
            // parent model and gets the child's configuration and properties before picks and
            // rules are applied.
            IItemBean punchInItemBean = model.getObject(punchInItem);
            punchInItemBean.setNestedConfiguration(childConfiguration);
            punchInItemBean.setNestedProperties(childProperties);
        }

        BuildResponse response = (BuildResponse)OMWrapper.getObject(BuildResponse.class, model, filter, Integer.valueOf(depth));
        // GatherPicks is built from the response's tabs and later supplies the picks and the
        // summary items and names stored on the response.
        GatherPicks pickFinder = (GatherPicks)OMWrapper.getObject(GatherPicks.class, model, response.getTabs());
        pickFinder.setApiFlow(true);
        // Prices are retrieved first and then handed to applyEntitlementAndPrice together with the
        // same customer and organization context.
        IPricingCache prices = configurator.retrievePrices(model, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
        // Trace list. It is attached to the state only when the filter asks for the trace log, but
        // it is always set on the response.
        ArrayList debugLog = new ArrayList();	
        IState state = null;

        configurator.applyEntitlementAndPrice(model, prices, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
        // applyPicks returns the rule state used by every step that follows, and receives the
        // parent punch-in item id found at the start.
        state = configurator.applyPicks(model, pickMap, usingXmlPicks, parentPunchInItemId, configurationDate, ignoreCustomerEntitlments);

        // Resolve handling runs only for a non-blank item name, and only after applyPicks, because
        // it edits both the returned state and the pick map.
        if (resolveItem != null && resolveItem.trim().length() > 0){
           handleResolve(model, pickMap, state, resolveItem);
        }

        // The trace log is wired in only for a ConfigState, a non-null filter, and a filter that
        // includes the trace log response element.
        if (state instanceof ConfigState && filter != null){

        	if(filter.include(ResponseXMLConstants.TRACELOG.getValue(ConfiguratorUtils.getResponseOption()), null, null, null)){

        		ConfigState cState = (ConfigState)state;
        		cState.setLog(debugLog);

        	}

        }

        if(inputPropertiesMap != null){
            // Parent properties are added under the prefix _parent[depth]., for example
            // _parent[1]. when modelDepth is 1, so each nesting level gets its own name prefix.
            // External properties are added without a prefix.
            IState parentState = ConfiguratorUtils.buildState(inputPropertiesMap.get("parent"));
            if(parentState != null) {
              state.add(parentState, "_parent["+modelDepth+"].") ;
              log.verbose("Adding parent state to model state before rule firing. Model Name:"+ model.getModelName());
            }
            
            IState externalState = ConfiguratorUtils.buildState(inputPropertiesMap.get("external"));
            if(externalState != null) {
              state.add(externalState) ;
              log.verbose("Adding external input properties to model state before rule firing. Model Name:"+ model.getModelName());
            }            
        }	
        
        // Rules fire only after picks and all input state are in place, and the price is computed
        // after the rules have run.
        configurator.fireRules(model, state, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
        configurator.computePrice(model);

        // Everything a later render or navigation step needs is stored on the response, including
        // the input properties, the parent list and the model depth.
        response.setConfigurator(configurator);
        response.setPicks(pickFinder.getPicks());
        response.setState(state);
        response.setTrace(debugLog);
        response.setSummaryItems(pickFinder.getSummaryItems());
        response.setSummaryNames(pickFinder.getSummaryNames());
        response.setInputProperties(inputPropertiesMap);
        response.setParentConfigurationList(parentConfigurationList);
        response.setModelDepth(modelDepth);
        
        return response;
    }


    /**
     * Merges two lists of IStateEntry by property name and path. All of secondary is kept, and a
     * primary entry is appended only if no secondary entry has the same name and path. If either
     * list is null or empty the other is returned as it is, without copying. Example: primary
     * [a@x, b@x] and secondary [a@x, c@y] give [a@x (secondary), c@y, b@x].
     */
    private List mergeExternalInputPropertiesList(List primaryProperties, List secondaryProperties) {
      if(secondaryProperties == null || secondaryProperties.size() == 0)
          return primaryProperties;

      if(primaryProperties == null || primaryProperties.size() == 0)
        return secondaryProperties;

      List mergedList = new ArrayList();
      mergedList.addAll(secondaryProperties);
      
      for(Object extPropObj : primaryProperties) {
        IStateEntry extProp = (IStateEntry) extPropObj;
        String propName = extProp.getProperty().getName() ;
        String propPath = extProp.getPath();
        boolean propertyExists = false;
        for (Object otherExtPropObj : secondaryProperties) {
          IStateEntry otherExtProp = (IStateEntry)otherExtPropObj;
          // Name and path must both match; the same name under a different path counts as a
          // different property.
          if(propName.equals(otherExtProp.getProperty().getName()) && propPath.equals(otherExtProp.getPath())) {
              propertyExists = true;
              break;
          }          
        }
        
        if(!propertyExists)
          mergedList.add(extProp);
      }
      
      return mergedList;
    }

    /**
     * Returns the numeric item id of the immediate parent's punch-in line item, or null for a null
     * or empty list. The immediate parent is the last entry of the list, and its line item is
     * found in the line item map by punch-in item name, so that name must be a key there.
     */
    private Integer getParentPunchInItemId(ArrayList<ParentConfiguration> parentConfigurationList) {
        Integer parentPunchInItemId = null;
        if(parentConfigurationList != null && parentConfigurationList.size() > 0){
            ParentConfiguration immediateParent = parentConfigurationList.get(parentConfigurationList.size() - 1);
            String parentPunchInItem = immediateParent.getPunchInItem();
            LineItem aLineItem = (LineItem)immediateParent.getConfiguration().getLineItemMap().get(parentPunchInItem);
            parentPunchInItemId = Integer.valueOf(aLineItem.getItemId());
        }
        return parentPunchInItemId;
    }

    /**
     * Runs the shared pipeline without child configuration and renders a tree response. A
     * ConfiguratorException is logged and null returned, while InvalidModelPathException is thrown
     * to the caller.
     */
    public ServiceDocument managePicks(ArrayList<Pick> picksList,
                                       ModelNodeFilter filter,
                                       String modelPath,
                                       int depth,
                                       String language,
                                       String country,
                                       String resolveItem,
                                       String currency,
                                       String customerId,
                                       String enterpriseCode,
                                       String organizationCode,
                                       YTimestamp configurationDate,
                                       boolean ignoreCustomerEntitlments,
                                       String sFiringPhase,
                                       String xmlPicks,
                                       int modelDepth,
                                       Map<String, List> inputPropertiesMap,
                                       ArrayList<ParentConfiguration> parentConfigurationList ) throws InvalidModelPathException {


        ServiceDocument ret = null;
        
        try {
        	BuildResponse response = managePicksAndBuildResponse(picksList, filter, modelPath, depth, language, country,
                                                                 resolveItem, currency, customerId, enterpriseCode, 
                                                                 organizationCode, configurationDate, 
                                                                 ignoreCustomerEntitlments, sFiringPhase, xmlPicks, 
                                                                 modelDepth, inputPropertiesMap, 
                                                                 parentConfigurationList, null, null, null);

            // Always a tree response here, unlike getModel. modelPath is passed for the document
            // even when the model came from xmlPicks.
            ret = response.createTreeResponse(modelPath, language, country);
        	// Released through the configurator stored on the response, the same one that loaded
        	// the model.
        	response.getConfigurator().releaseModel(response.getModelBean());
        	
        } catch(ConfiguratorException ex){
        	log.error("Caught exception managing picks", ex);
        }
        
    	return ret;
    }

    /**
    *
    * The punchIntoSubModel method is responsible for resolving the picks made in current model.
    * It sets the state of this model as parent state, corresponding to the current punch in item name, to next model. 
    * @param pickList
    * @param filter
    * @param modelPath
    * @param depth
    * @param language
    * @param country
    * @param resolveItem
    * @param currency
    * @param customerId
    * @param enterpriseCode
    * @param organizationCode
    * @param configurationDate
    * @param ignoreCustomerEntitlements
    * @return
    * @throws InvalidModelPathException If {@code modelPath} or the model file 
    *                                   specified in {@code modelPath} does not exist.
    * @throws ConfiguratorException
    */
   public ServiceDocument punchIntoSubModel(ArrayList<Pick> pickList, ModelNodeFilter filter,
                                            String modelPath, int depth, String language,
                                            String country, String resolveItem, String currency,
                                            String customerId, String enterpriseCode,
                                            String organizationCode, YTimestamp configurationDate,
                                            boolean ignoreCustomerEntitlements,
                                            String sFiringPhase,
                                            int modelDepth,
                                            String punchInItem,
                                            Map<String, List> inputPropertiesMap,
                                            ArrayList<ParentConfiguration> parentConfigurationList)
      throws ConfiguratorException, InvalidModelPathException {

       // Unlike managePicks, a ConfiguratorException here is logged and then rethrown.
       ServiceDocument ret = null;
       
       try {
           BuildResponse response = 
             managePicksAndBuildResponse(pickList, filter, modelPath, depth, language, country, resolveItem, 
                                         currency, customerId, enterpriseCode, organizationCode, configurationDate, 
                                         ignoreCustomerEntitlements, sFiringPhase, null, modelDepth, inputPropertiesMap, 
                                         parentConfigurationList, null, null, null);

           // The model just configured becomes the parent of the sub-model.
           IModelBean parentModel = response.getModelBean();
           IState state = response.getState();

           // The punch-in item must exist, be an option item, and be selected after picks were
           // applied. Each failed check raises a ConfiguratorException, which the catch below logs
           // and rethrows.
           IItemBean punchInItemBean = parentModel.getObject(punchInItem);
           if (YFCObject.isVoid(punchInItemBean)) {
               ConfiguratorException e = new ConfiguratorException("The punch-in option item '" + punchInItem + "' doesn't exist in the model '" + modelPath + "'.");
               throw e;
           } else if (punchInItemBean.getType() != IPresItemBean.OPTION_ITEM) {
               ConfiguratorException e = new ConfiguratorException("The punch-in item '" + punchInItem + "' is not an option item. Punch into sub-model can be performed only on option items.");
               throw e;
           } else if (!punchInItemBean.getIsSelected()) {
               ConfiguratorException e = new ConfiguratorException("The punch-in option item '" + punchInItem + "' is not added to the set of picks. Punch into sub-model can be performed only after adding the option item associated with the sub-model to the set of picks.");
               throw e;
           }


           // The item's nested configuration, if any, becomes the XML picks for the sub-model, so
           // a configuration returned earlier is loaded again. When it is null, the sub-model is
           // loaded by path.
           String nestedConfiguration = punchInItemBean.getNestedConfiguration();
           punchInItemBean.getNestedProperties();

           // The sub-model path comes from the item's CONFIG: SUBMODEL NAME property; a missing or
           // blank value is rejected below.
           String subModelPath = punchInItemBean.getStringProperty("CONFIG: SUBMODEL NAME");
       
           if (YFCObject.isVoid(subModelPath)) {
               ConfiguratorException e = new ConfiguratorException("No sub-model is associated with the option item " + punchInItem);
               throw e;
           }
           
           // The return and validate flags are read from item properties through getBooleanValue
           // and stored on the new parent entry.
           boolean subModelReturn = getBooleanValue(punchInItemBean.getStringProperty("CONFIG: SUBMODEL RETURN"));
           boolean subModelValidate = getBooleanValue(punchInItemBean.getStringProperty("CONFIG: VALIDATE SUBMODEL"));

           IConfigurator configurator = response.getConfigurator();
           // The sub-model is loaded here to read its input property definitions. It is released
           // again before managePicks loads it once more.
           IModelBean subModel = configurator.getModel(this.catalogOrganizationCode, subModelPath);

           if(subModel == null){
               throw new InvalidModelPathException("Sub-Model " + subModelPath + " does not exist.");
           }

           Map subPropMap = subModel != null ? subModel.getInputProperties() : null;
           // Parent state is filtered down to the properties the sub-model declares as inputs,
           // then narrowed further by getParentPropertiesForSubModel.
           ArrayList filteredParentProps = subPropMap != null ? configurator.getFilteredProperties(state, subPropMap) : null;
           ArrayList parentPropsForSubModel = getParentPropertiesForSubModel (filteredParentProps, parentModel, punchInItemBean);
           Map<String, List> parentPropertiesMap = null;

           // When no property survives the filtering, the sub-model is called with a null property
           // map rather than an empty one.
           if (parentPropsForSubModel != null && parentPropsForSubModel.size() > 0) {
            parentPropertiesMap = new HashMap<String, List>();
            parentPropertiesMap.put("parent", parentPropsForSubModel);
           } 
               
           // inputPropertiesMap may be null here, because managePicksAndBuildResponse
           // accepts null on its non-XML path.
           ILineItemContainer parentConfiguration = configurator.buildBom(parentModel, state, configurationDate, 
											  inputPropertiesMap != null ? inputPropertiesMap.get("external") : null);
           // The new entry's index is the list size before adding, so entries are numbered 0, 1, 2
           // down the stack. parentConfigurationList must not be null here.
           ParentConfiguration immediateParentConfiguration = new ParentConfiguration(parentConfigurationList.size(), parentConfiguration);
           immediateParentConfiguration.setPunchInItem(punchInItem);
           immediateParentConfiguration.setSubModelReturn(subModelReturn);
           immediateParentConfiguration.setSubModelValidate(subModelValidate);
           
           // The parent's own input properties are kept so returnFromSubModel can restore them
           // when it rebuilds this model.
           immediateParentConfiguration.setInputProperties(inputPropertiesMap);
           // Adding mutates the caller's list, and the same list object is passed on to the
           // sub-model call.
           parentConfigurationList.add(immediateParentConfiguration);

           // Both models are released before the sub-model call, which loads its own copy.
           configurator.releaseModel(parentModel);
           configurator.releaseModel(subModel);
       
           /*
            *  No picks are applied on the sub-model; its nested configuration is used as the XML picks.
            *  The output of the parent model is passed to the sub-model as input properties,
            *  prefixed with the _parent symbol.
            */  
           ret = managePicks(new ArrayList<Pick>(0), filter, subModelPath, depth,
                language, country, resolveItem, currency, customerId, enterpriseCode,
                organizationCode, configurationDate, ignoreCustomerEntitlements, sFiringPhase, 
                nestedConfiguration, modelDepth + 1, parentPropertiesMap, parentConfigurationList);
       } 
       catch (ConfiguratorException ex) {
    	   log.error("Caught exception punching into sub-model", ex);
           // Rethrown after logging, so the caller handles the failure.
           throw ex;
       }

       return ret;
   }

    /**
     * Keeps entries whose property scope in the parent model is global, whose value is non-null,
     * and whose full name path.name starts neither with _parent. nor with the punch-in item's full
     * name plus a dot. Example: with punch-in item Engine, an entry at path Engine named hp gives
     * Engine.hp and is dropped, while path Car, name color gives Car.color and is kept.
     */
    private ArrayList getParentPropertiesForSubModel (ArrayList filteredParentProps, IModelBean model, IItemBean child) {
      ArrayList parentPropertiesForSubModel = new ArrayList();
      if (filteredParentProps != null) {
        for (int i=0;i<filteredParentProps.size();i++) {
          IPresStateEntry ipse = (IPresStateEntry) filteredParentProps.get(i);
          IPresProperty prop = ipse.getProperty() ;
          String scope = model.getPropertyScope(prop.getName());

          if (scope.equals("global")) {
            prop.getType();
            Object value = prop.getValue();

            if (value != null ) {
              String name = ipse.getPath() + "." + prop.getName();
              if (!name.startsWith("_parent.") && !name.startsWith(child.getFullName() + ".")) {
                parentPropertiesForSubModel.add(ipse);
              }
            }
          }
        }
      }
      // An empty result is returned as null, which makes punchIntoSubModel skip building a parent
      // property map.
      return parentPropertiesForSubModel.size() == 0 ? null : parentPropertiesForSubModel;
    }

   /**
      *
      * The returnFromSubModel method is responsible for resolving the picks made in current model.
      * If user chooses to return the results of current model to parent, this method generates the output
      * specified in Sub Model out properties and passes it to next model where from current model was punched in.
      * @param pickList
      * @param filter
      * @param modelPath
      * @param depth
      * @param language
      * @param country
      * @param resolveItem
      * @param currency
      * @param customerId
      * @param enterpriseCode
      * @param organizationCode
      * @param configurationDate
      * @param ignoreCustomerEntitlements
      * @return
      * @throws InvalidModelPathException If {@code modelPath} or the model file 
      *                                   specified in {@code modelPath} does not exist.
      * @throws ConfiguratorException
      */
   public ServiceDocument returnFromSubModel(ArrayList<Pick> pickList, ModelNodeFilter filter,
                                             String modelPath, int depth, String language,
                                             String country, String resolveItem, String currency,
                                             String customerId, String enterpriseCode,
                                             String organizationCode, YTimestamp configurationDate,
                                             boolean ignoreCustomerEntitlements, 
                                             String sFiringPhase, int modelDepth,
                                             Map<String, List> inputPropertiesMap,
                                             ArrayList<ParentConfiguration> parentConfigurationList, 
                                             boolean abandonFlag) throws
      ConfiguratorException, InvalidModelPathException {
       
       // A ConfiguratorException is logged and rethrown.
       ServiceDocument ret = null;
       try {
           BuildResponse response = 
             managePicksAndBuildResponse(pickList, filter, modelPath, depth, language, country, resolveItem, currency, 
                                         customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlements, 
                                         sFiringPhase, null, modelDepth, inputPropertiesMap, parentConfigurationList, null, null, null);

           // Here the loaded model is the sub-model being left, configured with the caller's
           // picks.
           IModelBean subModel = response.getModelBean();
           IState state = response.getState();

           IConfigurator configurator = response.getConfigurator();
          
           String childProperty = null;
           String childConfiguration = null;

           // With abandonFlag set, no output properties or child configuration are produced. Both
           // stay null, so the attach step in managePicksAndBuildResponse is skipped for the
           // parent.
           if (!abandonFlag) {
             //output properties
            Map subPropMap = subModel.getOutputProperties();
            // The sub-model's output property definitions filter its state, and buildPropertyXML
            // turns the result into a properties document.
            ArrayList childProps = subPropMap != null ? configurator.getFilteredProperties(state, subPropMap) : null;
          
            childProperty = buildPropertyXML(subModel, childProps);
         
            //child configuration
            ILineItemContainer childConfigurationContainer = configurator.buildBom(subModel, state, configurationDate, 
                                                                                   inputPropertiesMap != null ? inputPropertiesMap.get("external") : null);
            // The child bill of materials is converted to XML, and its document element's string
            // form is handed to the parent.
            childConfiguration = ConfiguratorUtils.convertLineItemContainerToXML(childConfigurationContainer).getDocumentElement().toString();
         }
           
           // previous model
           ParentConfiguration immediateParent = parentConfigurationList.get(parentConfigurationList.size() - 1);
           // Removing the last entry returns the stack to the parent's level. The list must not be
           // empty, since get(size - 1) is read first.
           parentConfigurationList.remove(immediateParent);
           String parentPunchInItem = immediateParent.getPunchInItem();
           // The stored configuration XML becomes the parent's XML picks; when it is null, the
           // parent is loaded by model name instead.
           YFCElement parentBOMElem = immediateParent.getConfigurationXML();
           String parentModelPath = immediateParent.getConfiguration().getModelName();
           // The parent's input properties saved at punch-in replace those passed in for the
           // sub-model.
           inputPropertiesMap = immediateParent.getInputProperties();        
           String parentXMLPicks = null;
           if(parentBOMElem !=null)
              parentXMLPicks = parentBOMElem.toString();
         
           // The sub-model is released before the parent is rebuilt at modelDepth - 1.
           configurator.releaseModel(subModel);
          
           /* rebuild the parent model with the following input:
             - XML Picks (null if the parent has no configuration XML)
             - parentConfigurationList (the last node in the list has been taken away)
             - inputPropertiesMap: taken from last node of parentConfigurationList
             - modelPath: taken from parentConfiguration model name
             - childConfiguration and childProperties: attached to the parent's punch-in item
             */
            response = 
           managePicksAndBuildResponse(new ArrayList<Pick>(0), filter, parentModelPath, depth, language, country, resolveItem, currency, 
                                       customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlements, 
                                       sFiringPhase, parentXMLPicks, modelDepth - 1,inputPropertiesMap, parentConfigurationList, 
                                       childConfiguration, childProperty, parentPunchInItem);
           
           // The parent is rendered under its own model path and released, so the caller lands
           // back in the parent model.
           ret = response.createTreeResponse(parentModelPath, language, country);
           response.getConfigurator().releaseModel(response.getModelBean());

       } catch (ConfiguratorException ex) {
    	   log.error("Caught exception returning from sub-model", ex);
           throw ex;
       }
    
       return ret;
   }


   /**
    * Builds a properties XML string from output entries. Only global-scope properties are written
    * whose names don't start with CONFIG: or UI:, whose values are non-null, and whose full name
    * path.name doesn't start with _parent; each becomes one property element with escaped name and
    * value. Example: path Car, name color, type 0, value red gives <property name='Car.color'
    * type='string' value='red' />.
    */
   private String buildPropertyXML(IModelBean modelBean, ArrayList childProps) {
      StringBuffer propsBuffer = new StringBuffer();
      // Header and root are always written, so a null or empty list still yields an empty
      // properties element.
      propsBuffer.append("<?xml version='1.0'?>\n");
      propsBuffer.append("<properties>\n");

      if (childProps != null) {

         for(int i=0;i<childProps.size();i++){
            
            IPresStateEntry ipse = (IPresStateEntry)childProps.get(i); 
            IPresProperty prop = ipse.getProperty();
            String scope = modelBean.getPropertyScope(prop.getName());

            if (scope.equals("global") && !prop.getName().startsWith("CONFIG: ") && !prop.getName().startsWith("UI: ")) {

               int type = prop.getType();
               Object value = prop.getValue();

               if (value != null) {
                  String name = ipse.getPath() + "." + prop.getName();
                  
                  // Unlike getParentPropertiesForSubModel, this check has no trailing dot, so a
                  // name such as _parentX.y is also left out.
                  if (!name.startsWith("_parent")) {
                     // Type codes 1, 3, 0 and 2 are written as numeric, int, string and list; an
                     // entry with any other code is skipped without output.
                     if (type == 1) {
                        propsBuffer.append("  <property name='").append(escapeXml(name)).append("' type='").append("numeric").append("' value='").append(escapeXml(value.toString())).append("' />\n");
                     } else if (type == 3) {
                        propsBuffer.append("  <property name='").append(escapeXml(name)).append("' type='").append("int").append("' value='").append(escapeXml(value.toString())).append("' />\n");
                     } else if (type == 0) {
                        propsBuffer.append("  <property name='").append(escapeXml(name)).append("' type='").append("string").append("' value='").append(escapeXml(value.toString())).append("' />\n");
                     } else if (type == 2) {
                        propsBuffer.append("  <property name='").append(escapeXml(name)).append("' type='").append("list").append("' value='").append(escapeXml(value.toString())).append("' />\n");
                     }
                  }
               }
            }
         }
      }
      propsBuffer.append("</properties>\n");
      return propsBuffer.toString();
   }

   // Escapes characters that would break an XML attribute value
   private static String escapeXml(String text) {
      // "&" is replaced first so the entities added by the later replacements are not escaped
      // again. For example, "a<b&c" becomes "a&lt;b&amp;c".
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                 .replace("'", "&apos;").replace("\"", "&quot;");
   }
   
   /**
    * Y, Yes or 1 in any letter case give true; null, empty and any other text, such as "true" or
    * "no", give false.
    */
   private boolean getBooleanValue(String stringProperty) {
       if ((stringProperty == null || stringProperty.length() <= 0) || 
           (!stringProperty.equalsIgnoreCase("Y")     && 
            !stringProperty.equalsIgnoreCase("Yes")   && 
            !stringProperty.equalsIgnoreCase("1"))) {
           return false;
       }

       return true;
   }


   protected ServiceDocument createBomResponse( ILineItemContainer container ) {
      // Creates a ServiceDocument named ConfiguratorBOM and returns it.
      ServiceDocument doc = new ServiceDocument("ConfiguratorBOM");
      return doc;
   }


   /**
    *
    * The generateBom method is responsible generating the bom.
    * It loads the model, retrieves prices and entitlements, applies the picks,
    * fires the rules and builds the bom from the resulting state.
    *
    * @param picks
    * @param modelPath
    * @param lang
    * @param cntry
    * @param currency
    * @param customerId
    * @param enterpriseCode
    * @param organizationCode
    * @param configurationDate
    * @param ignoreCustomerEntitlments
    * @return
    * @throws InvalidModelPathException If {@code modelPath} or the model file
    *                                   specified in {@code modelPath} does not exist.
    */
   public ILineItemContainer generateBom(ArrayList<Pick> picks, String modelPath,
                                         String lang, String cntry, String currency,
                                         String customerId, String enterpriseCode,
                                         String organizationCode, YTimestamp configurationDate,
                                         boolean ignoreCustomerEntitlments) throws
      InvalidModelPathException {

      // Delegates with model depth 0 and no input properties.
      return generateBom(picks, modelPath, lang, cntry, currency, customerId, enterpriseCode,
                         organizationCode, configurationDate, ignoreCustomerEntitlments, 0, null);
   }

    public ILineItemContainer generateBom(ArrayList<Pick> picksList, String modelPath,
                                          String language, String country, String currency,
                                          String customerId, String enterpriseCode,
                                          String organizationCode, YTimestamp configurationDate,
                                          boolean ignoreCustomerEntitlments, int modelDepth,
                                          Map<String, List> inputPropertiesMap) throws
      InvalidModelPathException {

      // Delegates with no firing phase.
      return generateBom(picksList, modelPath, language, country, currency, customerId, enterpriseCode, 
                         organizationCode, configurationDate, ignoreCustomerEntitlments, modelDepth, inputPropertiesMap, null);
   }

    public ILineItemContainer generateBom(ArrayList<Pick> picksList, String modelPath,
                                          String language, String country, String currency,
                                          String customerId, String enterpriseCode,
                                          String organizationCode, YTimestamp configurationDate,
                                          boolean ignoreCustomerEntitlments, int modelDepth,
                                          Map<String, List> inputPropertiesMap,
                                          String firingPhase) throws
      InvalidModelPathException {
        
      // Stays null when a ConfiguratorException is caught and logged.
      ILineItemContainer ret = null;
      
      if (modelPath.endsWith(".xml")) {
         modelPath = modelPath.substring(0,  modelPath.length() - 4) ;
      }

      try {
        
         IConfigurator configurator = (IConfigurator)OMWrapper.getObject(IConfigurator.class);
         // Unlike the pick pipeline, a null or blank firing phase is not passed to the
         // configurator at all.
         if( firingPhase != null && firingPhase.trim().length() > 0)
            configurator.setFiringPhase(firingPhase);
         
         IModelBean model = configurator.getModel(this.catalogOrganizationCode, modelPath);
         if(model == null){ 
            throw new InvalidModelPathException();
         }
         
         ConfiguratorPicks picks = (ConfiguratorPicks)OMWrapper.getObject(ConfiguratorPicks.class, model, picksList);
         // The response is built with a filter from OMWrapper and depth -1, and is needed here
         // mainly for its tabs, which GatherPicks reads.
         BuildResponse response = (BuildResponse)OMWrapper.getObject(BuildResponse.class, model, (ModelNodeFilter)OMWrapper.getObject(ModelNodeFilter.class), Integer.valueOf(-1));
         GatherPicks pickFinder = (GatherPicks)OMWrapper.getObject(GatherPicks.class, model, response.getTabs());
         pickFinder.setApiFlow(true);
         IPricingCache prices = configurator.retrievePrices(model, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
         ArrayList debugLog = new ArrayList();

         IState state = null;

         configurator.applyEntitlementAndPrice(model, prices, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
         // Picks are applied as non-XML picks, with no parent punch-in item.
         state = configurator.applyPicks(model, picks.getPickMap(), false, null, configurationDate, ignoreCustomerEntitlments);

         // Parent properties go under the prefix _parent[depth]. and external properties without a
         // prefix, the same as in the pick pipeline.
         if(inputPropertiesMap !=null){ 
          IState parentState = ConfiguratorUtils.buildState(inputPropertiesMap.get("parent"));
          if(parentState != null) {
            state.add(parentState, "_parent["+modelDepth+"].") ;
            log.verbose("Adding parent state to model state before rule firing. Model Name:"+ model.getModelName());
          }
          IState externalState = ConfiguratorUtils.buildState(inputPropertiesMap.get("external"));
          if(externalState != null) {
            state.add(externalState) ;
            log.verbose("Adding external input properties to model state before rule firing. Model Name:"+ model.getModelName());
          }          
         }

         // Rules fire after picks and input state are applied, and the price is computed after the
         // rules have run.
         configurator.fireRules(model, state, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
         configurator.computePrice(model);

         response.setPicks(pickFinder.getPicks());
         response.setState(state);
         response.setTrace(debugLog);

         //Get the BOM from the configurator
         ret = configurator.buildBom(model, state, configurationDate,
                 inputPropertiesMap != null ? inputPropertiesMap.get("external") : null);
         // Released only after buildBom has read the model and its state.
         configurator.releaseModel( model );
      } catch(ConfiguratorException ex){
    	  log.error("Caught exception generating bom", ex);
      }

      return ret;
   }


    /**
     * Runs managePicks for a sub-model with no XML picks, passing depth, input properties and the
     * parent list through unchanged. It returns a tree response, or null on a
     * ConfiguratorException.
     */
    public ServiceDocument instantiateSubModel(ArrayList<Pick> picks, ModelNodeFilter filter,
                                               String modelPath, int depth, String language,
                                               String country, String resolveItem, String currency,
                                               String customerId, String enterpriseCode,
                                               String organizationCode,
                                               YTimestamp configurationDate,
                                               boolean ignoreCustomerEntitlments,
                                               String sFiringPhase,
                                               int modelDepth,
                                               Map<String, List> inputPropertiesMap,
                                               ArrayList<ParentConfiguration> parentConfigurationList ) throws InvalidModelPathException {

      ServiceDocument ret;


      ret = managePicks(picks, filter, modelPath, depth, language, country, resolveItem, currency, customerId,
                        enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments,
                        sFiringPhase, null, modelDepth, inputPropertiesMap, parentConfigurationList );
      return ret;
   }

}
