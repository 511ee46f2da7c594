/*
 * Configures product models end to end. A model is loaded through a shared ModelManager, priced
 * and entitled, has picks applied, has rules fired, and is then turned into a line-item bill of
 * materials. Every validate overload routes to internalValidate. It parses an XML string or a
 * line-item container into a model with an IXmlPickMapper, runs retrievePrices,
 * applyEntitlementAndPrice, applyPicks, fireRules, expandPicks, computePrice and the BOM walk in
 * that order, and releases the model in a finally block. Instance fields carry results from one
 * call to the next: applyPicks stores the picks that fireRules hands on, and computePrice stores
 * the totals that the getters return.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configurator.BadCacheElementException;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IFunctionHandlerGetter;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresModelBean;
import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.IRuleFirer;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.apps.configurator.ItemNotFoundException;
import com.selnolia.api.apps.configurator.ModelNotFoundException;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.apps.configurator.PricingCacheFactory;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.caching.ISelnoliaCache;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.modelloader.ModelManager;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The public methods can be called one step at a time by a caller, and the validate methods chain
 * them in a fixed order; the field comments below say which call fills which field.
 */
public class Configurator implements IConfigurator {
	private static final YFCLogCategory log = YFCLogCategory.instance(Configurator.class);

	/**
	 * Set once in the constructor. Model loads, releases and cache clears all go through it.
	 * getStatus and the clear methods check it for null; getModel and releaseModel do not.
	 */
	protected ModelManager modelManager = null;
	
	/**
	 * Maps rule function names to their handlers for the catalog organization held in
	 * m_functionHandlersOrg. getFunctionHandlers reloads the map whenever a different organization
	 * is asked for.
	 */
	private HashMap<String, IRuleFunctionHandler> m_functionHandlers = null;
	private String m_functionHandlersOrg = null;

	/**
	 * Stays at -1.0 until computePrice runs, and is overwritten by every later computePrice call.
	 */
	private double leadTime = -1.0;
    private double totalPrice = -1.0;
    /**
     * Replaced by each computePrice call with the walker's list of auxiliary totals, and returned
     * as is by getTotalAuxPrice.
     */
    private ArrayList m_totalAuxPrice = new ArrayList();
	/**
	 * Holds the picks from the last applyPicks call; fireRules passes them to FireRules. It is an
	 * empty map until applyPicks runs.
	 */
	private Map m_picks = new HashMap();
	/**
	 * Holds the picks the last ApplyPicks walk left unapplied; it is null until applyPicks has run
	 * once. fireRules hands it to FireRules.
	 */
	private Map m_remainingPicks = null;
	private boolean m_usingXml = false;
	/**
	 * Defaults to the first entry of PHASES. fireRules passes whatever is stored here to the
	 * FireRules walker.
	 */
	private String m_rulePhase = PHASES[0];

	/**
	 * Constructor
	 * 
	 * @throws ConfiguratorException
	 */
	public Configurator() throws ConfiguratorException {
		// Instatiate model loader etc
		modelManager = ModelManager.getModelManager();
	}


	/**
	 * @see IConfigurator#setFiringPhase(String)
	 */
	public void setFiringPhase(String phase) {
		// Affects only later fireRules calls. A null or empty phase is accepted; fireRules then
		// just logs a different verbose message and still passes the value on.
		this.m_rulePhase = phase;
	}
	
	public String getFiringPhase() {
		return this.m_rulePhase;
	}
	
	/**
	 * Uses a fresh state from createNewState, with currency, customer, enterprise and organization
	 * all null. The state is not returned, so output properties reach the caller only through the
	 * properties list.
	 */
	public ILineItemContainer validate(
			ILineItemContainer config,
			ArrayList log,
			ArrayList properties,
			String catalogOrgCode,
			YTimestamp configurationDate,
			boolean ignoreCustomerEntitlments) throws InvalidModelPathException,
			ConfiguratorException {

		IState state = createNewState();
		ILineItemContainer ret = internalValidate(state, config,
				log, properties, null, null, null, null,
				catalogOrgCode, configurationDate,ignoreCustomerEntitlments);
		return ret;
	}

	
	/**
	 * Same as the overload above, but the pricing identity is passed on to retrieval, entitlement
	 * and rule firing.
	 */
	public ILineItemContainer validate(
			ILineItemContainer config,
			ArrayList log,
			ArrayList properties,
			String currency,
			String customerId,
			String enterpriseCode,
			String organizationCode,
			String catalogOrgCode,
			YTimestamp configurationDate,
			boolean ignoreCustomerEntitlments) throws InvalidModelPathException,
			ConfiguratorException {
		IState state = createNewState();
		ILineItemContainer ret = internalValidate(state, config,
				log, properties, currency, customerId, enterpriseCode,
				organizationCode, catalogOrgCode, configurationDate,ignoreCustomerEntitlments);
		return ret;
	}

	/**
	 * Declares no checked exceptions because the XML path of internalValidate catches every
	 * exception, logs it and returns null.
	 */
	public ILineItemContainer validate(String xml,
			ArrayList log,
			ArrayList properties,
			String currency,
			String customerId,
			String enterpriseCode,
			String organizationCode,
			String catalogOrgCode,
			YTimestamp configurationDate,
			boolean ignoreCustomerEntitlments) {
		IState state = createNewState();
		return internalValidate(state, xml, log, properties, currency,
				customerId, enterpriseCode, organizationCode, catalogOrgCode,
				configurationDate,ignoreCustomerEntitlments);
	}

	/**
	 * XML form without a pricing identity. Failures give a null result rather than an exception.
	 */
	public ILineItemContainer validate(String xml,
			ArrayList log,
			ArrayList properties,
			String catalogOrgCode,
			YTimestamp configurationDate,
			boolean ignoreCustomerEntitlments) {
		IState state = createNewState();
		return internalValidate(state, xml, log, properties, null,
				null, null, null, catalogOrgCode, configurationDate,ignoreCustomerEntitlments);
	}
	

	
	/* (non-Javadoc)
	 * @see IConfigurator#getStatus()
	 */
	public IPropertyList getStatus() {
		// Falls back to a ConfigProperties that holds a single "modelManager" entry when there is
		// no manager or the manager reports null. Callers therefore always get a list.
		IPropertyList ret = null;
		if (modelManager != null) {
			ret = modelManager.getStatus();
		}
		if (ret == null) {
			ret = new ConfigProperties();
			ret.set("modelManager", "no model manager");
		}
		return ret;
	}

	public void clear() {
		if (modelManager != null) {
			modelManager.clear();
		}
	}

	public void clearAll() {
		if (modelManager != null) {
			modelManager.clearAll();
		}
	}

	/**
	 * Any exception from the manager is caught and its full stack trace is written to the error
	 * log through a StringWriter. The exception is not passed on to the caller.
	 */
	public void clear(String key) {
		try {
			if (modelManager != null) {
				modelManager.clear(key);
			}
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			log.error(sw.toString());
		}
	}
	
	/**
	 * Runs a SetStandardPicks walk on a loaded model before returning it. A null model is returned
	 * without a walk. Any failure, including one from the walk, becomes a ModelNotFoundException
	 * with the original exception as its cause.
	 */
	public IModelBean getModel(String catalogOrgCode, String modelName)
			throws ConfiguratorException {
		try {
			IModelBean model = null;
			if ((model = modelManager.getModel(catalogOrgCode, modelName)) != null) {
				SetStandardPicks setPicks = new SetStandardPicks(model);
				setPicks.doWalk();
			}
			return model;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ModelNotFoundException(" Failed loading model " + modelName + "\n Reason: " + e.toString(), e);
		}
	}
	
	/**
	 * Same as the two-argument form but loads a localized model. Failures become a
	 * ModelNotFoundException that carries only the message text of the original exception.
	 */
	public IModelBean getModel(String catalogOrgCode, String modelName, String locale)
			throws ConfiguratorException {
		try {
			IModelBean model = null;
			if ((model = modelManager.getModel(catalogOrgCode, modelName, locale)) != null) {
				SetStandardPicks setPicks = new SetStandardPicks(model);
				setPicks.doWalk();
			}
			return model;
		} catch (Exception e) {
			throw new ModelNotFoundException(
				" Failed loading model " + modelName + "\n Reason: " + e.toString());
		}
	}

	
	/* (non-Javadoc)
	 * @see IConfigurator#releaseModel(IModelBean, String)
	 */
	public void releaseModel(IModelBean model, String name) {
		// The name argument is ignored; the one-argument overload reads the cache key from the
		// model itself.
		releaseModel(model);
		
	}
	
	/**
	 * Reads the cache key, runs a ResetModel walk, then hands the model back to the manager. If
	 * the key lookup or the reset walk throws, modelManager.releaseModel is skipped. Every
	 * exception is only logged, so callers such as the finally blocks in internalValidate never
	 * see a failure here.
	 */
	public void releaseModel(IModelBean model) {
		try {
			String name = model.getCacheKey();
			ResetModel reset = new ResetModel(model);
			reset.doWalk();

			modelManager.releaseModel(model, name);
		} catch (BadCacheElementException bcee) {
			log.error("An attempt to add a bad configurator model to the cache has been detected");
		} catch (BadTypeException ce) {
			log.error("bad type", ce);
		} catch (Exception ce) {
			log.error("Unable to reset a model");
		}
	}

    /**
     * Runs a PriceAndAvailabilityWalk over the model and copies its lead time, total price and
     * auxiliary totals into fields. The getters return those values until the next computePrice
     * call.
     */
    public void computePrice(IModelBean modelBean) throws ConfiguratorException {
        	PriceAndAvailabilityWalk pna = new PriceAndAvailabilityWalk(modelBean);
            pna.doWalk();
        	leadTime = pna.getLeadTime();
        	totalPrice = pna.getTotalPrice();
            m_totalAuxPrice = pna.getTotalAuxPrice();
    }
    
    /**
     * Original line items are attached only when the ID is non-null and not "-1" and origBom is
     * non-null. For ID 42 the key is this class name plus ".lineItemContainer[42]". The first call
     * for an ID caches origBom in the MRU cache, and later calls with the same ID use the cached
     * container in place of the one passed in.
     */
    public void computePrice(IModelBean modelBean, String configurationID, ILineItemContainer origBom) throws ConfiguratorException {
        	PriceAndAvailabilityWalk pna = new PriceAndAvailabilityWalk(modelBean);
        	ISelnoliaCache cache = CacheFactory.getMRUCache();
        	if ((configurationID != null) && (!configurationID.equals("-1")) && (origBom != null)) {
        		String cacheId = getClass().getName()+".lineItemContainer["+configurationID+"]";
			  	ILineItemContainer originalBom = null;
			   	if ((originalBom = (ILineItemContainer)cache.getAttribute(cacheId)) == null) {
				  	originalBom = origBom;
			  		cache.setAttribute(cacheId,originalBom);
			  	}
        		pna.setOriginalLineItems(originalBom);
 		    }
            pna.doWalk();
        	leadTime = pna.getLeadTime();
        	totalPrice = pna.getTotalPrice();
            m_totalAuxPrice = pna.getTotalAuxPrice();
    }

    public double getLeadTime() {
    	return leadTime;
    }
    
    public double getTotalPrice() {
    	return totalPrice;
    }
    
	/**
	 * Fires the rules of the current firing phase
	 */
	public IRuleFirer fireRules(IModelBean model, IState state, String currency, String customerId, String enterpriseCode, String organizationCode, YTimestamp configurationDate,boolean ignoreCustomerEntitlments)
			throws ConfiguratorException {
		// Times the walk under the name "fireRules" in the class log.
		log.beginTimer("fireRules");
		// Pulls the handlers for the model's catalog organization, plus the picks, XML flag and
		// remaining picks stored by the last applyPicks. applyPicks must run first for the current
		// picks to take part.
		FireRules ruleFirer = new FireRules(model, state, getFunctionHandlers(model.getCatalogOrgCode()), m_picks, m_usingXml, m_remainingPicks, currency, customerId, enterpriseCode, organizationCode, configurationDate,ignoreCustomerEntitlments);
		if (m_rulePhase != null && m_rulePhase.length() > 0) {
			if (log.isVerboseEnabled()) {
				log.verbose(" Firing rules for phase " + m_rulePhase);
			}
		} else {
			if (log.isVerboseEnabled()) {
				log.verbose(" Firing rules");
			}
		}
		// The phase is set on the walker before doWalk, so the walk uses the value held in
		// m_rulePhase at this moment.
		ruleFirer.setFiringPhase(m_rulePhase);
		ruleFirer.doWalk();
		// In verbose mode, writes every entry of the state's log as "Time: ... - Message: ...",
		// one per line, between Begin and End trace markers.
		if (log.isVerboseEnabled()) {
			ArrayList debugLog = state.getLog();
			if (debugLog != null && debugLog.size() > 0) {
				StringBuilder strbldr = new StringBuilder();
				for (Object configLogObj : debugLog) {
					ConfigLog le = (ConfigLog) configLogObj;
					strbldr.append("Time: " + le.getTime());
					strbldr.append(" - Message: " + le.getMessage());
					strbldr.append("\n");
				}
				log.verbose("Begin: TraceLog");
				log.verbose(strbldr.toString());
				log.verbose("End: TraceLog");
			}
		}
		log.endTimer("fireRules");
		// Returns the walker itself as the IRuleFirer, so the caller can inspect it after the
		// walk.
		return ruleFirer;
	}

	/**
	 * Applies the given picks to the model
	 */
	public IState applyPicks(IModelBean item, Map picks, boolean usingXmlPicks, Integer subConfigId,
			                 YTimestamp configurationDate,boolean ignoreCustomerEntitlments)
			throws ConfiguratorException {
		// The walker is built from the arguments, so updating the fields after this point does not
		// affect this walk.
		ApplyPicks applyPicks = new ApplyPicks(item, picks, usingXmlPicks,configurationDate,ignoreCustomerEntitlments);
		// Stored for the next fireRules call, which hands these picks and the XML flag to
		// FireRules.
		m_picks = picks;
		m_usingXml = usingXmlPicks;
		// Seeds "CONFIG: FIRST FIRE" on the item's full name. The value is 0.0 when there are
		// picks and 1.0 when the map is empty; buildContainer, for example, passes an empty map
		// and so gets 1.0.
		if (picks.size() > 0) {
			applyPicks.getState().add(item.getFullName(),
					new ConfigProperty("CONFIG: FIRST FIRE", new Double(0.0), 1), 1);
		}else {
			applyPicks.getState().add(item.getFullName(),
					new ConfigProperty("CONFIG: FIRST FIRE", new Double(1.0), 1), 1);
		}
		// When given, the sub-configuration ID is added as "_subConfigurationId" under the path
		// "model" before the walk.
		if (subConfigId != null) {
			applyPicks.getState().add("model",
					new ConfigProperty("_subConfigurationId", subConfigId, 3), 1);
		}
		applyPicks.doWalk();
		// Read after the walk so that fireRules sees only the picks this walk left over.
		m_remainingPicks = applyPicks.getRemainingPicks();
		// Returns the walker's own state. internalValidate and buildContainer cast it to
		// ConfigState.
		return applyPicks.getState();
	}

	/**
	 * Add propertries by expanding picks
	 */
	public void expandPicks(IModelBean item,YTimestamp configurationDate) throws ConfiguratorException {
		// The second constructor argument is passed as null.
		ExpandPicks expandPicks = new ExpandPicks(item, null,configurationDate);
		expandPicks.doWalk();
	}
	
	/**
	 * Given a model, applies entitlement and the given prices to the model
	 */
	public void applyEntitlementAndPrice(IModelBean item, IPricingCache prices, 
			                             String currency, String customerId, 
			                             String enterpriseCode, String organizationCode, 
			                             YTimestamp configurationDate,boolean ignoreCustomerEntitlments)
			throws ConfiguratorException {
		// Builds the same buyer and parameter list that retrievePrices uses, and passes it to the
		// SetEntitlement that OMWrapper creates.
		List<String> attrValues = getAttributeValueListForPricingCache();
        SetEntitlement applyEntitlement = (SetEntitlement) OMWrapper.getObject(
        		SetEntitlement.class, item, currency, customerId, enterpriseCode, organizationCode,
        		configurationDate, ignoreCustomerEntitlments,attrValues);

        // The prices must be set before apply so the entitlement pass uses them.
        applyEntitlement.setPrices(prices);	
		applyEntitlement.apply();
	}
	
	/**
	 * Only price-locked line items are used. If the cache already holds a price item for that
	 * path, its price and auxiliary prices are overwritten with the line's values. Otherwise a new
	 * entitled price item with the line's path, price and SKU is added. The given cache is changed
	 * in place.
	 */
	protected void applyOverridenPrices(IModelBean model, IPricingCache prices, ILineItemContainer container) throws ConfiguratorException {
		ArrayList items = container.getAllLineItems();
    	for (int i = 0; i < items.size(); i++) {
    		ILineItem li = (ILineItem) items.get(i);
    		if (li.getIsPriceLocked() == true) {
    			IPriceItem oldPrice = null;;;;
    			if ((oldPrice = prices.get(li.getFullName())) != null) {
    				if (log.isVerboseEnabled()) {
    					log.verbose("  Overriding price for "+li.getFullName()+" to "+li.getPrice()+
    							" because it was passed in lock state in an xml punchin");
    				}
    				oldPrice.setPrice(li.getPrice());
    				oldPrice.setAuxillaryPrices(li.getAuxilaryPrices());
    			} else {    	        
    		        IPriceItem pi = (IPriceItem) OMWrapper.getObject(IPriceItem.class);
    		        pi.setPath(li.getFullName());
    		        pi.setPrice(li.getPrice());
    		        pi.setIsEntitled(Boolean.TRUE);
    		        pi.setSKU(li.getSku());
    		        prices.put(pi);
    				if (log.isVerboseEnabled()) {
    					log.verbose("  Setting price for "+li.getFullName()+" to "+li.getPrice()+
    							" because it was passed in lock state in an xml punchin");
    				}
    			}
    		}
    	}
	}
	
	/**
	 * Looks up a cached pricing cache keyed by model name, pricing identity, date, entitlement
	 * flag and attribute values. It rebuilds and stores the cache when there is none or when its
	 * lastModified differs from the model's, for example after the model has been reloaded with a
	 * newer timestamp.
	 */
	public IPricingCache retrievePrices(IModelBean model
			                            ,String currency, String customerId,
		                                String enterpriseCode, String organizationCode, YTimestamp configurationDate,
		                                boolean ignoreCustomerEntitlments)
        throws ConfiguratorException {
		List<String> attrValues = getAttributeValueListForPricingCache();
		IPricingCache ret = PricingCacheFactory.get(model.getModelName(), currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments,attrValues);
		if (ret == null || ret.getLastModified() != model.getLastModified()) {
			ret = buildEntitlementAndPrice(model, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments,attrValues);
			PricingCacheFactory.put(ret);
		}
		return ret;	    
	}
	
	/**
	 * The buyer user ID is always the first element, even when it is null, and any saved pricing
	 * parameters follow. For buyer "b1" with saved ["x","y"], the result is ["b1","x","y"]. The
	 * current context must be a ConfiguratorContext.
	 */
	protected List<String> getAttributeValueListForPricingCache() {
		ConfiguratorContext context = (ConfiguratorContext)ContextHolder.get();
   		String buyerUserId = (String) context.getAttribute("YIC_BUYER_USER_ID");
		List<String> attrValues = new ArrayList<String>();
		attrValues.add(buyerUserId);
		List<String> savedAttrValues = (List<String>)context.getAttribute("YIC_PRICING_CACHE_PARAM_VALUES");
		if(savedAttrValues!=null){
			attrValues.addAll(savedAttrValues);
		}
		return attrValues;
	}
	
	protected IPricingCache buildEntitlementAndPrice(
			IModelBean item
			                            ,String currency, String customerId,
		                                String enterpriseCode, String organizationCode, YTimestamp configurationDate,
		                                boolean ignoreCustomerEntitlments,List<String> attrValues)
        throws ConfiguratorException {
		IPricingCache ret = null;
		// When no pricingType setting is present, the default is DYNAMIC_PRICING.
		String typeString = ConfigUtils.getProperty("pricingType", "DYNAMIC_PRICING");
		// dynamic and override pricing walk the model for entitlement and prices; other types get an empty cache
		if(typeString.equals("DYNAMIC_PRICING") || typeString.equals("OVERRIDE_PRICING")) {
	        SetEntitlement applyEntitlement = (SetEntitlement) OMWrapper.getObject(
	        		SetEntitlement.class, item, currency, customerId, enterpriseCode, organizationCode,
	        		configurationDate, ignoreCustomerEntitlments,attrValues);
			applyEntitlement.doWalk();
			ret = applyEntitlement.getPrices();
		} else {
			// Other pricing types get an empty cache stamped with the model's lastModified and
			// name. This lets the lastModified check in retrievePrices match, so the empty cache
			// is reused instead of rebuilt.
			ret = (IPricingCache) OMWrapper.getObject(IPricingCache.class);
			ret.setLastModified(item.getLastModified());
			ret.setModelName(item.getModelName());
		}
		return ret;	    
	}
	
	public IPricingCache retrievePrices(IModelBean model
                , String currency, String customerId
                , String enterpriseCode, String organizationCode
                , ILineItemContainer items, YTimestamp configurationDate,
                boolean ignoreCustomerEntitlements) throws ConfiguratorException {
	    // The overrides are applied after every retrieval, including a cache hit, so locked prices
	    // from the items always take effect.
	    IPricingCache ret = retrievePrices(model, currency, customerId,
                						   enterpriseCode, organizationCode, configurationDate,ignoreCustomerEntitlements);
	    if (ret != null) {
	    	applyOverridenPrices(model, ret, items);
	    }
	    return ret;
	}
	
	public void setUserEnteredValues(IItemBean model,HashMap uevMap) {
	}

	
	/**
	 * Lazily loads the rule function handlers from the context
	 */
	private synchronized HashMap getFunctionHandlers(String catalogOrgCode) throws ConfiguratorException {
		// The context must be a ConfiguratorContext, because the handler getter is read from it.
		ConfiguratorContext context = (ConfiguratorContext)ContextHolder.get();
		// Reloads when nothing is cached or when the organization differs, compared null-safely. A
		// cache for "A" is reloaded for "B", and also for null. Because the method is
		// synchronized, the map and its organization are updated together with respect to other
		// callers.
		if (m_functionHandlers == null || (catalogOrgCode == null ? m_functionHandlersOrg != null : !catalogOrgCode.equals(m_functionHandlersOrg))) {
			IFunctionHandlerGetter funcHndlrGetter = (IFunctionHandlerGetter) context.getContextAttribute("com.selnolia.apps.configurator.main.Configurator.functionHandlers");
			m_functionHandlers = funcHndlrGetter.getFunctionHandlers(catalogOrgCode);
			m_functionHandlersOrg = catalogOrgCode;
		}
		return m_functionHandlers;
	}
	
	/**
	 * Returns every handler key in HashMap iteration order, which has no defined order. The array
	 * is sized to the key count.
	 */
	public String[] getFunctionNames(String catalogOrgCode) throws ConfiguratorException {
		HashMap handlers = getFunctionHandlers(catalogOrgCode);
		Iterator i = handlers.keySet().iterator();
		String[] vals = new String[handlers.keySet().size()];
		int j = 0;
		while(i.hasNext()) {
			String key = (String)i.next();
			vals[j++] = key;
		}
		return vals;
	}
	
	/**
	 * Keeps only non-null handlers marked public, and collects each handler's own function name
	 * rather than the map key.
	 */
	public Vector getPublicFunctionNames(String catalogOrgCode) throws ConfiguratorException {
		HashMap handlers = getFunctionHandlers(catalogOrgCode);
		Iterator i = handlers.keySet().iterator();
		Vector ret = new Vector();
		while(i.hasNext()) {
			String key = (String)i.next();
			IRuleFunctionHandler handler = (IRuleFunctionHandler)handlers.get(key);
			if (handler != null) {
				if (handler.isPublicHandler()) {
					ret.add(handler.getFuncName());
				}
			}
		}
		return ret;
	}
	
	public Vector getControlHandlers(String catalogOrgCode) {
		return OptionClassControls.getControlHandlers(catalogOrgCode);
	}

	
	public ILineItemContainer buildBom(IModelBean model, IState state,YTimestamp configurationDate)
			throws ConfiguratorException {
		// Delegates with no external input properties.
		return buildBom(model,state,configurationDate,null);
	}

	/**
	 * OMWrapper builds the BOM walker from the model, its name, the state, the date and the
	 * external properties. The walker's line items are returned after the walk.
	 */
	public ILineItemContainer buildBom(IModelBean model, IState state, YTimestamp configurationDate,
			List<IStateEntry> externalInputProperties)
			throws ConfiguratorException {
		ILineItemContainer ret = null;
		IBuildBomMessage bomBuilder = (IBuildBomMessage) OMWrapper
				.getObject(IBuildBomMessage.class,model, model.getModelName(), state,configurationDate, externalInputProperties);
		bomBuilder.doWalk();
		ret = bomBuilder.getLineItems();
		return ret;
	}

	/**
	 * Build bom for current state, carrying commerce item keys over from the original bom
	 */
	public ILineItemContainer buildBom(IModelBean model, IState state,
			String originalId, ILineItemContainer origBom,YTimestamp configurationDate)
			throws ConfiguratorException {
		ILineItemContainer ret = null;
		IBuildBomMessage bomBuilder = (IBuildBomMessage) OMWrapper
				.getObject(IBuildBomMessage.class,model, model.getModelName(), state,configurationDate);
		bomBuilder.doWalk();
		ret = bomBuilder.getLineItems();

		// Commerce keys are carried over only for a real original ID, that is non-null and not
		// "-1", with a non-null original BOM. Items are matched by full name. A target whose
		// source is missing or has a null key keeps its own key.
		if ((originalId != null) && (!originalId.equals("-1")) && (origBom != null)) {
			Map pathMap = origBom.getLineItemMap();
			if (pathMap != null) {
				ArrayList lineItems = ret.getAllLineItems();
				for (int i = 0; i < lineItems.size(); i++) {
					ILineItem target = (ILineItem) lineItems.get(i);
					if (target != null) {
						ILineItem source = (ILineItem) pathMap.get(target.getFullName());
						if ((source != null) && (source.getCommerceItemKey() != null)) {
							target.setCommerceItemKey(source.getCommerceItemKey());
						}
					}
				}
			}
		}

		return ret;
	}

	public void printModels() {
	}

	public IState createNewState() {
		// Every new state is seeded under path "root" with each user property from ConfigUtils.
		IState ret = new ConfigState();
		ArrayList props = ConfigUtils.getUserProperties();
		for (int i = 0; i < props.size(); i++) {
			IProperty prop = (IProperty) props.get(i);
			ret.add("root", prop, 1);
		}
		return ret;
	}

	/**
	 * Passing ioState makes internalValidate clear its properties and refill them with the run's
	 * output properties plus per-line "_order..." entries, so the caller can read the result back
	 * from it.
	 */
	public ILineItemContainer validate(IState ioState,
			ILineItemContainer config, ArrayList log, ArrayList retProps,
			String catalogOrgCode, YTimestamp configurationDate,boolean ignoreCustomerEntitlments)
			throws InvalidModelPathException, ConfiguratorException {
		return internalValidate(ioState, config, log, retProps, null,
				null, null, null, catalogOrgCode, configurationDate,ignoreCustomerEntitlments);
	}

	public ILineItemContainer validate(IState ioState,
			ILineItemContainer config, ArrayList log, ArrayList retProps,
			String currency, String customerId,
			String enterpriseCode, String organizationCode,
			String catalogOrgCode, YTimestamp configurationDate,boolean ignoreCustomerEntitlments)
			throws InvalidModelPathException, ConfiguratorException {
		return internalValidate(ioState, config, log, retProps, currency,
				customerId, enterpriseCode, organizationCode,
				catalogOrgCode, configurationDate,ignoreCustomerEntitlments);
	}

	/**
	 * XML forms that take a caller state. Failures are logged and null is returned rather than
	 * thrown.
	 */
	public ILineItemContainer validate(IState ioState, String configXml,
			ArrayList log, ArrayList retProps, String catalogOrgCode,
			YTimestamp configurationDate,boolean ignoreCustomerEntitlments) {
		return internalValidate(ioState, configXml, log, retProps, null,
				null, null, null, catalogOrgCode, configurationDate,ignoreCustomerEntitlments);
	}

	public ILineItemContainer validate(IState ioState, String configXml,
			ArrayList log, ArrayList retProps, String currency,
			String customerId, String enterpriseCode,
			String organizationCode, String catalogOrgCode, YTimestamp configurationDate,boolean ignoreCustomerEntitlments) {
		return internalValidate(ioState, configXml, log, retProps, currency,
				customerId, enterpriseCode, organizationCode,
				catalogOrgCode, configurationDate,ignoreCustomerEntitlments);
	}

	/**
	 * Builds the default BOM of a model with no picks. Prices are built fresh with a null pricing
	 * identity instead of coming from the cache, then applied with the given identity. Rules are
	 * not fired. Any exception is logged and gives null.
	 */
	public ILineItemContainer buildContainer(
			String modelName,
			String currency,
			String customerId,
			String enterpriseCode,
			String organizationCode,
			String catalogOrgCode, YTimestamp configurationDate,boolean ignoreCustomerEntitlments) {
		try {
			IModelBean model = getModel(catalogOrgCode, modelName);
			ConfigState state = (ConfigState) createNewState();
			HashMap picks = new HashMap();
			List<String> attrValues = getAttributeValueListForPricingCache();
			IPricingCache v = buildEntitlementAndPrice(model, null, null, null, null, configurationDate,ignoreCustomerEntitlments,attrValues);
			applyEntitlementAndPrice(model, v, currency, customerId, enterpriseCode, organizationCode, configurationDate,ignoreCustomerEntitlments);
			state = (ConfigState) applyPicks(model, picks, true, null, configurationDate,ignoreCustomerEntitlments);
			return buildBom(model, state, configurationDate);
		} catch (Exception ex) {
			log.error("error buildContainer", ex);
			return null;
		}
	}

	/**
	 * Works in two passes. The first clears the rule-picked flag on every maint item and snapshots
	 * the order's items for each distinct non-blank SKU. The second hands those snapshots out in
	 * order. If the order has SKU S priced 10 and 12 and maint has three S items, they get 10, 12,
	 * and their own price.
	 */
	public void fillPricesClearFlags(ILineItemContainer order, ILineItemContainer maint) {
		ArrayList allContainerItems = maint.getAllLineItems();
		HashMap skuMap = new HashMap();
		for (int i=0; i<allContainerItems.size(); i++) {
			ILineItem item = (ILineItem) allContainerItems.get(i);
			String sku = null;
			if(item.getIsRulePicked()) {
				item.setIsRulePicked(false);
			}
			if (((sku = item.getSku()) != null) && (sku.trim().length() > 0) && (!skuMap.containsKey(sku))) {
				ArrayList items = order.findLineItems(sku);
				if ((items != null) && (items.size() > 0)) {
					// Items are removed from this copy in the second pass, not from the list that
					// findLineItems returned.
					ArrayList copy = new ArrayList(items);
					skuMap.put(sku,copy);
				}
			}
		}

		for (int i=0; i<allContainerItems.size(); i++) {
			ILineItem item = (ILineItem) allContainerItems.get(i);
			String sku = null;
			if (((sku = item.getSku()) != null) && (sku.trim().length() > 0) && (skuMap.containsKey(sku))) {
				ArrayList items = (ArrayList) skuMap.get(sku);
				// Each order item is used at most once; maint items left over after the list runs
				// out keep their current prices.
				ILineItem orderItem = (items.size() > 0) ? ((ILineItem) items.remove(0)) : null;
				if (orderItem != null) {
					item.setPrice(orderItem.getPrice());
					item.setAuxilaryPrices(orderItem.getAuxilaryPrices());
				}
			}
		}
	}
	
	/**
	 * Parses the XML into a model and runs the pipeline. Any exception is logged and null is
	 * returned.
	 */
	private ILineItemContainer internalValidate(
			IState startingProps,
			String xml,
			ArrayList log, ArrayList properties,
			String currency, String customerId,
			String enterpriseCode, String organizationCode,
			String catalogOrgCode,
			YTimestamp configurationDate,
			boolean ignoreCustomerEntitlments) {
		ILineItemContainer ret = null;
		IModelBean mBean = null;
		try {
			IXmlPickMapper xmlPicks = (IXmlPickMapper)OMWrapper.getObject(IXmlPickMapper.class);
			mBean = xmlPicks.parse(catalogOrgCode, xml, configurationDate, ignoreCustomerEntitlments);
			ret = internalValidate(xmlPicks, mBean, startingProps, log, properties, 
		            				  currency, customerId, enterpriseCode, organizationCode,
		            				  configurationDate, ignoreCustomerEntitlments);
			
		} catch (Exception e) {
			Configurator.log.error("Configurator.validate threw an exception", e);
		} finally {
			// Returns the parsed model to the manager even when the pipeline fails.
			if (mBean != null) {
				releaseModel(mBean);
				mBean = null;
			}
		}
		return ret;
	}

	/**
	 * Parses a line-item container. Unlike the XML form, exceptions from parsing propagate, but
	 * the model is still released in finally.
	 */
	private ILineItemContainer internalValidate(
			IState startingProps,
			ILineItemContainer config,
			ArrayList log, ArrayList retProps,
			String currency, String customerId,
			String enterpriseCode, String organizationCode,
			String catalogOrgCode,
			YTimestamp configurationDate,boolean ignoreCustomerEntitlments)
			throws InvalidModelPathException, ConfiguratorException {
		ILineItemContainer ret = null;
		IModelBean mBean = null;
		try {
			IXmlPickMapper xmlPicks = (IXmlPickMapper)OMWrapper.getObject(IXmlPickMapper.class);
			mBean = xmlPicks.parse(catalogOrgCode, config, configurationDate, ignoreCustomerEntitlments);
			ret = internalValidate(xmlPicks, mBean, startingProps, log, retProps, 
		            				  currency, customerId, enterpriseCode, organizationCode,
		            				  configurationDate, ignoreCustomerEntitlments);
		} finally {
			if (mBean != null) {
				releaseModel(mBean);
				mBean = null;
			}
		}
		return ret;
	}
	
	/**
	 * Walks the line-item tree depth first. A line's commerce key is replaced only when the map,
	 * keyed by full name, has an entry for it.
	 */
	private void preserveCommerceKeys(ILineItem line, Map keyMapper) {
		String val = null;
		ArrayList children = line.getLineItems();
		if ((val = (String) keyMapper.get(line.getFullName())) != null) {
			line.setCommerceItemKey(val);
		}
		for (int i = 0; (children != null) && (i < children.size()); i++) {
			ILineItem child = (ILineItem) children.get(i);
			preserveCommerceKeys(child, keyMapper);
		}

	}
	
	
	/**
	 * Copies each line item's properties onto the model item at the same path. An unknown name is
	 * added as a transient property. A known name is overwritten only when the types match, so a
	 * type mismatch is skipped. A failed lookup is logged, and children are still visited.
	 */
	private void preserveLineItemProperties(IModelBean model, ILineItem line) {
		Long val = null;
		ArrayList children = line.getLineItems();
		List props = line.getProperties();
		IItemBean item = null;
		try {
			item = model.getObject(line.getFullName());
		} catch (Exception ex) {
			log.error("couldn't find item "+line.getFullName(), ex);
			
		}
		if (item != null) {
			if ((props != null) && (props.size() > 0)) {
				for (int i = 0; i < props.size(); i++) {
					IProperty aProp = (IProperty) props.get(i);
					IProperty baseProp = null;
					if ((baseProp = item.getProperties().get(aProp.getName())) == null) {
						ConfigProperty newProp = new ConfigProperty(aProp.getName(), aProp.getValue(),aProp.getType());
						newProp.setTransient();
						item.set(newProp);
					}
					else if (baseProp.getType() == aProp.getType()) {
						item.getProperties().set(aProp.getName(), aProp.getValue(), aProp.getType());
					}
				}
			}
		}
		for (int i = 0; (children != null) && (i < children.size()); i++) {
			ILineItem child = (ILineItem) children.get(i);
			preserveLineItemProperties(model, child);
		}

	}

	
	/**
	 * Runs the pipeline on an already parsed model. Prices and entitlement come before picks,
	 * rules fire on the merged state, and then picks are expanded, totals computed and the BOM
	 * built.
	 */
	private ILineItemContainer internalValidate(
			IXmlPickMapper xmlPicks,
			IModelBean mBean,
			IState startingProps,
			ArrayList log, ArrayList retProps,
			String currency, String customerId,
			String enterpriseCode, String organizationCode, 
			YTimestamp configurationDate,boolean ignoreCustomerEntitlments) {
		
		ILineItemContainer ret = null;
		// These are the line items the mapper read from the input; they are null when it had none.
		ILineItemContainer start = xmlPicks.getItems();
		try {
			// assume successful model load
			String modelName = xmlPicks.getModelName();
			Map picks = xmlPicks.getPicks();
			ConfigState state = null;
			IBuildBomMessage bom = null;
			IConfiguredItem parser = (IConfiguredItem) OMWrapper
					.getObject(IConfiguredItem.class);
			String bomXml = null;
			
			if (start != null) {
				ILineItem root = start.getMajorLineItem();
				if (Configurator.log.isDebugEnabled()) {
					Configurator.log.debug("validate methods starting bom");
					start.dumpBom();
				}
				if (root != null) {
					String productId = root.getSku();
					if (productId != null && productId.trim().length() > 0) {
						// Checked before the set so that only a property newly created by this set
						// is marked transient; a property the model already had stays persistent.
						boolean propExists = mBean.exists("CONFIG: PUNCHIN SKU");
						ConfigProperty prop = null;
						mBean.set("CONFIG: PUNCHIN SKU", productId);
						if (!propExists && (prop = (ConfigProperty) mBean.getProperties().get("CONFIG: PUNCHIN SKU")) != null) {
							prop.setTransient();
						}
					}
					
				}
				if (root != null) {
					preserveLineItemProperties(mBean, root);
				}
			}
			IPricingCache v = retrievePrices(mBean, currency, customerId, enterpriseCode, organizationCode, configurationDate,ignoreCustomerEntitlments);
			applyEntitlementAndPrice(mBean, v, currency, customerId, enterpriseCode, organizationCode, configurationDate,ignoreCustomerEntitlments);
			state = (ConfigState) applyPicks(mBean, picks, true, null, configurationDate,ignoreCustomerEntitlments);
			// The caller's starting properties are merged after the picks have been applied.
			if (startingProps != null) {
				state.add(startingProps);
			}
			List<IStateEntry> extrnalInputProperties = xmlPicks.getExternalInputProperties(); 
			// External inputs from the mapper become an extra state. A null result is skipped.
			IState externalState = ConfiguratorUtils.buildState(extrnalInputProperties);
			if (externalState != null) {
				state.add(externalState);
				Configurator.log.verbose("Adding external input properties to model state before rule firing. Model Name:" + xmlPicks.getModelName());
			}
			// Attaching the caller's log lets rule firing write its trace into that list.
			if (log != null) {
				state.setLog(log);
			}
			fireRules(mBean, state, currency, customerId, enterpriseCode, organizationCode, configurationDate,ignoreCustomerEntitlments);
			expandPicks(mBean, configurationDate);
			computePrice(mBean);
			bom = (IBuildBomMessage) OMWrapper.getObject(IBuildBomMessage.class,
					mBean,		
					modelName,
					state,
					configurationDate,extrnalInputProperties);
			bom.doWalk();
			ret = bom.getLineItems();
			// Restores the commerce keys that the mapper collected during parsing onto the new
			// BOM's tree.
			preserveCommerceKeys(ret.getMajorLineItem(), xmlPicks.getCommerceKeyMap());
			
			if (startingProps != null) {
				ArrayList outs = state.getOutputProperties();
				ArrayList allItems = ret.getAllLineItems();
				// clear out attached/sticky and internal/derived
				// note that we're not going to toss user entered values.
				// we may want to at some point but for the moment, i'm keeping them
				startingProps.getProperties()
						.clear();
				startingProps.getProperties()
						.addAll(outs);

				for (int i = 0; (allItems != null) && (i < allItems.size()); i++) {
					ILineItem anItem = (ILineItem) allItems.get(i);
					String rawpath = anItem.getFullName();
					String path = null;
					// For raw path "Root.Disk.SSD" with SKU "S1", the path becomes "*.Disk.SSD"
					// and pathAdd becomes "order:itemId[S1].Disk.SSD". A dotless path such as
					// "Root" gives path "*" and keeps pathAdd keyed by the item ID.
					String pathAdd = "order:itemId["+anItem.getItemId()+"]";
					String id = (anItem.getSku() != null && anItem.getSku().trim().length() > 0) ? anItem.getSku() : anItem.getItemId();
					int idx = 0;
					if ((idx = rawpath.indexOf('.')) >= 0) {
						path = "*"+rawpath.substring(idx);
						pathAdd = "order:itemId["+id+"]"+rawpath.substring(idx);
					} else {
						path = "*";
					}
					// Each item always gets item ID, path, raw path and quantity. SKU and value
					// are added only when non-blank. The price-locked flag is added as "yes" or
					// "no", and the rule-pick and viewable flags as 1 or 0.
					startingProps.add(pathAdd, new ConfigProperty(
							"_orderPickItem", anItem.getItemId(), 0), 1);
					startingProps.add(pathAdd, new ConfigProperty(
							"_orderPickPath", path, 0), 1);
					startingProps.add(pathAdd, new ConfigProperty(
							"_orderPickRawPath", rawpath, 0), 1);
					startingProps.add(pathAdd, new ConfigProperty(
							"_orderPickQuantity", new Double(anItem.getQuantity()), 1), 1);
					if (anItem.getSku() != null && anItem.getSku().trim().length() > 0) {
						startingProps.add(pathAdd, new ConfigProperty(
								"_orderPickSku", anItem.getSku(), 0), 1);	
					}
					if (anItem.getValue() != null && anItem.getValue().trim().length() > 0) {
						startingProps.add(pathAdd, new ConfigProperty(
								"_orderPickValue", anItem.getValue(), 0), 1);	
					}
					if (anItem.getIsPriceLocked()) {
						startingProps.add(pathAdd, new ConfigProperty(
								"_orderPriceLocked", "yes", 0), 1);
					} else {
						startingProps.add(pathAdd, new ConfigProperty(
								"_orderPriceLocked", "no", 0), 1);
					}
					if (anItem.getIsRulePicked()) {
						startingProps.add(pathAdd, new ConfigProperty(
								"_rulePick", new Integer(1), 3), 1);
					} else {
						startingProps.add(pathAdd, new ConfigProperty(
								"_rulePick", new Integer(0), 3), 1);
					}
					if (anItem.getIsVisible()) {
						startingProps.add(pathAdd, new ConfigProperty(
								"_isViewable", new Integer(1), 3), 1);
					} else {
						startingProps.add(pathAdd, new ConfigProperty(
								"_isViewable", new Integer(0), 3), 1);
					}
				}
				
				// Output properties are copied to retProps only when a starting state was given.
				if (retProps != null) {
					retProps.addAll(outs);
				}
			}
			
			if (Configurator.log.isDebugEnabled()) {
				for (int i = 0; (log != null) && (i < log.size()); i++) {
					ConfigLog logEntry = (ConfigLog) log.get(i);

					Configurator.log.debug(logEntry.getMessage());
				}
			}
			// The caller's log is attached to the caller's state, so it stays reachable from that
			// state after the run.
			if (startingProps != null && log != null) {
				startingProps.setLog(log);
			}
		} catch (Exception e) {
			Configurator.log.error("Configurator.validate threw an exception", e);
		}
		if (Configurator.log.isDebugEnabled() && ret != null) {
			Configurator.log.debug("validate methods result bom");
			ret.dumpBom();
		}
		return ret;
	}


	/**
	 * Stores the quantity under the item's numeric ID as a decimal string, replacing any earlier
	 * pick for the same item. A name that resolves to null is skipped without error. Lookup
	 * exceptions become ItemNotFoundException.
	 */
	public void addPick(Map picks, IPresModelBean model, String itemName, int qty) throws ItemNotFoundException {
		try {
			IItemBean item = model.getObject(itemName);
			if (item != null) {
				picks.put(Integer.toString(item.getId()), new Integer(qty));
			}
		} catch (Exception ex) {
			throw new ItemNotFoundException(ex);
		}
	}


	public ArrayList getTotalAuxPrice() {
		return m_totalAuxPrice;
	}


	/* (non-Javadoc)
	 * @see IConfigurator#getFilteredProperties(IState, Map)
	 */
	public ArrayList getFilteredProperties(IState state, Map propertyNames) {
		// For each name-to-type entry, gathers the state entries that match the name and keeps
		// those whose property type equals the requested type. A null map, or no matches at all,
		// returns null rather than an empty list.
		Iterator keyIter = (propertyNames != null) ? propertyNames.keySet().iterator() : null;
		ArrayList ret = new ArrayList();
		while(keyIter != null && keyIter.hasNext()) {
			String key = (String)keyIter.next();
			Integer propType = (Integer)propertyNames.get(key);
			ArrayList stateEntries = state.buildMatchingEntriesList(key);
			for (int i=0; i<stateEntries.size(); i++) {
				IStateEntry ipse = (IStateEntry)stateEntries.get(i);
				ConfigProperty prop = (ConfigProperty)ipse.getProperty();
				int type = prop.getType();
				if (type == propType.intValue()) {
					ret.add(ipse);
				}
			}
		}
		return (ret.size() == 0)
		?
		null: ret;
	}
}
