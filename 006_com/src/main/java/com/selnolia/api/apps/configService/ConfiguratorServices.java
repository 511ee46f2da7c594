package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IBomComparator;
import com.selnolia.api.appservices.configuredItem.IBomDifference;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.i18nbase.FileNameUtil;
import com.selnolia.api.objmgr.OMFactory;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjManager;
import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.appservices.configuredItem.Message;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class ConfiguratorServices
{
    public final static YFCLogCategory _cat= YFCLogCategory.instance(ConfiguratorServices.class);

    public final static int TYPE_FLAT = 0;
    public final static int TYPE_TREE = 1;
    
    protected String m_modelDir = null;
    protected String m_defaultLanguage = null;
    protected String m_defaultCountry = null;

    private String[] m_handlers = {"com.selnolia.apps.configurator.functionHandlers.CheckLookupFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.ChildSum",
            "com.selnolia.apps.configurator.functionHandlers.CountFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.IsSelectedHandler",
            "com.selnolia.apps.configurator.functionHandlers.LengthFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.ListFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.LookupFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.MaxFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.MinFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.ParentFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.ParentLengthFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.PathFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.PropValHandler",
            "com.selnolia.apps.configurator.functionHandlers.RawPathFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.SumFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.ValueFunctionHandler",
            "com.selnolia.apps.configurator.functionHandlers.WebServiceLookup"};
	
	/**
	 * Constructor.
	 */
	public ConfiguratorServices()
	{
	    // The context is held per thread through ContextHolder; other services read the locale and
	    // file paths from it.
	    ConfiguratorContext context = (ConfiguratorContext)
            ContextHolder.get();

	    // With no context set, a default one is built so that OMFactory and the model paths still
	    // resolve.
	    if (context == null){
	    	// Set up default context so OMFactory will work
	    	context = setupDefaultContext();
	    }
	    
	    Locale curLocale = context.getCurrentLocale();

		// Set the model directory.
		m_modelDir = context.adjustFileName("WEB-INF/data/config");
		// These defaults are used whenever a caller passes a null language or country.
		m_defaultLanguage = curLocale.getLanguage();
		m_defaultCountry = curLocale.getCountry();
	}
	
    /**
     * Registers the new context before anything reads it, loads the object map, starts the cache
     * and stores the function handler getter. This order matters: later lookups go through the
     * context.
     */
    protected ConfiguratorContext setupDefaultContext()
	{
		ConfiguratorContext context = new ConfiguratorContext();
		
		Map paramsMap = new HashMap();
        ObjManager om = OMFactory.getObjManager();
        
		// Set before adjustFileName and OMFactory use are relied on further down, so that code
		// reading ContextHolder finds this context.
		ContextHolder.set(context);
		File defaultMapFile = new File(context.adjustFileName("WEB-INF/properties"),
									   "ObjectMap.properties");
        // Adds the object map file to the object manager so that OMWrapper.getObject can resolve
        // the interfaces used in this class.
        om.addToMap(defaultMapFile.toURI());
		
        // Initialize cache
        CacheFactory.init();
        try
        {
             
            // For model path resolution, and call handler, we need the set of function handlers,
            // so lets cache them in the context         
            context.setContextAttribute("com.selnolia.apps.configurator.main.Configurator.functionHandlers",
                                 ConfiguratorInitManager.getInstance().getFunctionHandlerGetter()); 
                
        }
        catch(Exception e)
        {
            // Checked failures during setup are wrapped in YFCException, so the constructor
            // declares no checked exceptions.
            throw new YFCException(e);      
        }
        
		return context;
	}


	/**
	 * getModels.
	 * 
	 * @param startingGroup String is the group to start the search for the models at.
	 * @param catalogOrgnizationCode String is the catalog organization whose models are returned.
	 * @param depth int is the depth of the search for the models.
	 * @param language String is the language to use in the search for the models.
	 * @param country String is the country use in the search for the models.
	 * 
	 * @return ServiceDocument that specifies the set of models in document form.
     * @throws InvalidModelTypeException
     * @throws InvalidModelLocaleException
     * @throws InvalidModelPathException
	 */
	public ServiceDocument getModels(String startingGroup,
                                     String catalogOrgnizationCode,
	                                 int depth, 
	                                 String language,
	                                 String country)
	    throws InvalidModelLocaleException, InvalidModelTypeException, InvalidModelPathException

	{
		language = (language == null) ? m_defaultLanguage : language;
		country = (country == null) ? m_defaultCountry : country;
		
		// Models live under a directory named language_country, for example "en_US" for language
		// "en" and country "US".
		String code = language + "_" + country;
		
		File rootDir = new File(m_modelDir, code);
		
		// A locale with no model directory fails right away instead of during the model lookup.
		if(!rootDir.exists())
		{
			throw new InvalidModelLocaleException("Request for models rooted at " +
												  rootDir.getAbsolutePath() + " does not exist");
		}

        /** Encode the catalog organization code from the parameters.
         */
        catalogOrgnizationCode = FileNameUtil.encodeFileName(catalogOrgnizationCode);
        
        /** Obtain the directory for the catalog organization.
         */
		File orgRootDir = new File(rootDir, catalogOrgnizationCode);
		
		
		// An organization with no directory under the locale is reported as a bad path, not a bad
		// locale.
		if(!orgRootDir.exists())
		{
			throw new InvalidModelPathException("Request for organization models rooted at " +
												  orgRootDir.getAbsolutePath() + " does not exist");
		}
		
		// The repository is created for this organization directory, locale root and encoded code
		// on every call.
		GetModels modelRepository = (GetModels)OMWrapper.getObject(GetModels.class,
		                                                           orgRootDir.getAbsolutePath(),
		                                                           rootDir.getAbsolutePath(),
		                                                           catalogOrgnizationCode);
		
		ServiceDocument ret = modelRepository.getModels(startingGroup,
		                                                depth,
		                                                language,
		                                                country);
		
		return ret;
	}
	
	/**
	 * getModel
	 *
	 * @param depthSpecification int denotes the level of models that should be returned.
	 * @param language String is the language to use in the search for the model.
	 * @param country String is the country to use in the search for the model.
     * @param catalogOrganizationCode String is the catalog organization of the model.
     * 
	 * @return ServiceDocument object that wraps the returned model.
     * @throws InvalidModelLocaleException
     * @throws InvalidModelPathException
	 */
	public ServiceDocument getModel(ModelNodeFilter filter,
	                                String modelPath,
	                                int depthSpecification,
	                                int modelDepth,
	                                String language,
	                                String country,
                                    String catalogOrganizationCode
                                    ) throws InvalidModelLocaleException, InvalidModelPathException
	{
		ServiceDocument ret = null;

        // Account for the use of the default locale.
		language = (language == null) ? m_defaultLanguage : language;
		country = (country == null) ? m_defaultCountry : country;
		
		// Construct the directory code for this combination of country and language.
		String code = language + "_" + country;
		
		File rootDir = new File(m_modelDir, code);

		if(!rootDir.exists())
		{
			throw new InvalidModelLocaleException("Request for models rooted at " +
												  rootDir.getAbsolutePath() + " does not exist");
		}
		
		// Unlike getModels, this call passes the organization code without encoding it and does
		// not check that an organization directory exists.
		GetModel modelHandler = (GetModel)OMWrapper.getObject(GetModel.class,
                                                                  catalogOrganizationCode,
																  rootDir.getAbsolutePath());

		ret = modelHandler.getModel(filter,
		                            modelPath,
		                            depthSpecification,
		                            modelDepth,
		                            language,
		                            country);
		
		return ret;
	}
    

    /**
     * Utility method to obtain the catalog organization code from the leading directory of a model path.
     */
    private String getCatalogOrgCodeFromModelPath(String modelPath)
        throws InvalidModelPathException
    {
        // Works on a copy of the path, then normalizes backslashes to forward slashes so both
        // separator styles split the same way.
        String rawModelName = new String(modelPath);
        
        // Make sure that the file separators indicated by the path have been normalized.
        rawModelName = rawModelName.replace('\\','/');
        int begin = 0;
        
        // A leading slash is skipped so the organization directory is read from the first path
        // segment.
        if(rawModelName.startsWith("/")) begin = 1;
  
        /** We need to detach the folder where the model and it's locales are stored from the
         *  rest of the dir path.
         */
        int end = rawModelName.indexOf("/", 1);
        
        // A path with no second slash, such as "/model" or "model", has no organization directory
        // and is rejected here.
        if(end <= 0)
        {
            throw new InvalidModelPathException("Model path doesn't contain organization directory: " +
                                                modelPath);
        }
        
        /** Get the path's leading directory. */
        return FileNameUtil.decodeFileName(rawModelName.substring(begin, end));        
    }

	/**
	 * managePicks
	 * 
	 * @param picks ArrayList is a collection of Pick objects used to create/modify/etc the model.
	 * @param filter is a ModelNodeFilter that indicates the columns that should be present
	 *		  on each model node element in the  retrieved (or modified model).
	 * @param modelPath String is the path to the model where the configuration manipulation is done.
	 * @param language String is the language to use is evaluating the configuration operation.
	 * @param country String is the country to use is evaluating the configuration operation.
	 * @param customerId String specifies the customer id to use during the configuration operation.
	 * @param organizationId String specifies the organization id to use.
	 * @param catalogOrganizationCode String specifies the catalog organization code to use. 
	 * 
	 * @return ServiceDocument object is the document that has been manipulated by the 
	 *         configurator.
     * @throws InvalidModelLocaleException
     * @throws InvalidModelPathException
	 */
    public ServiceDocument managePicks(ArrayList<Pick>	picks,
        ModelNodeFilter filter,
        String modelPath,
        int depthSpecification,
        String language, 
        String country,
        String resolveItem,
        String currency,
        String customerId,
        String enterpriseId,
        String organizationId,
        String catalogOrganizationCode,
        YTimestamp configurationDate,
        boolean ignoreCustomerEntitlements
        ) 
            throws InvalidModelLocaleException, InvalidModelPathException
    {
        // Passes no phase, so the model's default firing behaviour applies.
        return managePicks(picks,
            filter,
            modelPath,
            depthSpecification,
            language,
            country,
            resolveItem,
            currency,
            customerId,
            enterpriseId,
            organizationId,
            catalogOrganizationCode,
            configurationDate,
            ignoreCustomerEntitlements,
            (String)null);
    }                

	/**
	 * managePicks
	 * 
	 * @param phaseName specifies the phase to run models/rules for.
	 * 
	 * @return ServiceDocument object is the document that has been manipulated by the 
	 *         configurator.
     * @throws InvalidModelLocaleException
     * @throws InvalidModelPathException
	 */
    public ServiceDocument managePicks(ArrayList<Pick>	picks,
        ModelNodeFilter filter,
        String modelPath,
        int depthSpecification,
        String language, 
        String country,
        String resolveItem,
        String currency,
        String customerId,
        String enterpriseId,
        String organizationId,
        String catalogOrganizationCode,
        YTimestamp configurationDate,
        boolean ignoreCustomerEntitlements,
        String phaseName
        ) 
            throws InvalidModelLocaleException, InvalidModelPathException
    {
        // Passes a model depth of 0 and no input properties or parent configurations.
        return managePicks(picks,
            filter,
            modelPath,
            depthSpecification,
            language,
            country,
            resolveItem,
            currency,
            customerId,
            enterpriseId,
            organizationId,
            catalogOrganizationCode,
            configurationDate,
            ignoreCustomerEntitlements,
            phaseName,
            0,
            null,
            null);
    }                

	/**
	 * managePicks
	 * 
	 * @param picks ArrayList is a collection of Pick objects used to create/modify/etc the model.
	 * @param filter is a ModelNodeFilter that indicates the columns that should be present
	 *		  on each model node element in the  retrieved (or modified model).
	 * @param modelPath String is the path to the model where the configuration manipulation is done.
	 * @param language String is the language to use is evaluating the configuration operation.
	 * @param country String is the country to use is evaluating the configuration operation.
	 * @param customerId String specifies the customer id to use during the configuration operation.
	 * @param organizationId String specifies the organization id to use.
	 * @param catalogOrganizationCode String specifies the catalog organization code to use. 
	 * @param phaseName specifies the phase to run models/rules for.
	 * 
	 * @return ServiceDocument object is the document that has been manipulated by the 
	 *         configurator.
     * @throws InvalidModelLocaleException
     * @throws InvalidModelPathException
	 */
	public ServiceDocument managePicks(ArrayList<Pick>	picks,
	                                   ModelNodeFilter filter,
	                                   String modelPath,
	                                   int depthSpecification,
									   String language, 
									   String country,
									   String resolveItem,
									   String currency,
									   String customerId,
									   String enterpriseId,
									   String organizationId,
									   String catalogOrganizationCode,
									   YTimestamp configurationDate,
									   boolean ignoreCustomerEntitlements,
									   String phaseName,
									   int    modelDepth,
									   Map<String,List>   inputPropertiesMap,
									   ArrayList<ParentConfiguration> parentConfigurations
		) throws InvalidModelLocaleException, InvalidModelPathException
	{
		ServiceDocument ret = null;
        
        // Account for the use of the default locale.
		language = (language == null) ? m_defaultLanguage : language;
		country = (country == null) ? m_defaultCountry : country;
		
		String code = language + "_" + country;
		
		File rootDir = new File(m_modelDir, code);
		
		if(!rootDir.exists())
		{
			throw new InvalidModelLocaleException("Request for models rooted at " +
												  rootDir.getAbsolutePath() + " does not exist");
		}
		
		GetModel modelHandler = (GetModel)OMWrapper.getObject(GetModel.class,
                                                                  catalogOrganizationCode,
																  rootDir.getAbsolutePath());
		
		// The catalog organization code goes only to the handler lookup, and the null argument
		// stands for a parameter this class never supplies.
		ret = modelHandler.managePicks(picks,
		                               filter,
		                               modelPath,
		                               depthSpecification,
		                               language,
		                               country,
		                               resolveItem,
		                               currency,
		                               customerId,
		                               enterpriseId,
		                               organizationId,
		                               configurationDate,
		                               ignoreCustomerEntitlements,
		                               phaseName,
		                               null,
		                               modelDepth,
		                               inputPropertiesMap,
		                               parentConfigurations
		);
		
		return ret;
	}
	
	/**
     * Begins a configuration of a submodel rooted at the specified item in the configuration.
     *
     * @param picks a list of picks to apply to current context configuration before punching into sub
     *                 model.
	 * @param filter is a ModelNodeFilter that indicates the columns that should be present
	 *		  on each model node element in the  retrieved (or modified model).
     * @param modelPath the path to the model (relative from models dir) that the item whose submodel should be punched
     *                  into belongs to.
     * @param language String is the language to use is evaluating the configuration operation.
     * @param punchInItem the item whose submodel should be punched into.
     * @param customerId String specifies the customer id to use during the configuration operation.
     * @param organizationId String specifies the organization id to use.
     * @param catalogOrganizationCode String specifies the catalog organization code to use.
     * @param modelDepth specifies for many contained level the model tree should be returned
	 *
	 * @return ServiceDocument object is the document that has been manipulated by the
	 *         configurator.
     *
     * @throws InvalidModelLocaleException if the locale for the model is invalid.
     * @throws InvalidModelPathException if the model doesn't exist with the locale.
     * @throws ConfiguratorException if the specified model is of the wrong type.
	 */
	public ServiceDocument punchIntoSubModel(ArrayList<Pick> picks,
									  ModelNodeFilter filter,
									  String modelPath,
									  int depthSpecification,
									  String language,
									  String country,
									  String resolveItem,
									  String currency,
									  String customerId,
									  String enterpriseId,
									  String organizationId,
									  String catalogOrganizationCode,
                                      YTimestamp configurationDate,
                                      boolean ignoreCustomerEntitlements,
									  String phaseName,
									  int modelDepth,
									  String punchInItem,
                                      Map<String, List>   inputPropertiesMap,
                                      ArrayList<ParentConfiguration> parentConfigurations
		 ) 
        throws InvalidModelLocaleException, InvalidModelPathException, ConfiguratorException
	{
		ServiceDocument ret = null;
        
        // Account for the use of the default locale.
		String lang = (language == null) ? m_defaultLanguage : language;
		String cntry = (country == null) ? m_defaultCountry : country;
		
		String code = lang + "_" + cntry;
		
		File rootDir = new File(m_modelDir, code);
		
		if(!rootDir.exists())
		{
			throw new InvalidModelLocaleException("Request for models rooted at " +
												  rootDir.getAbsolutePath() + " does not exist");
		}
		
		GetModel modelHandler = (GetModel)OMWrapper.getObject(GetModel.class,
                                                                  catalogOrganizationCode,
																  rootDir.getAbsolutePath());
		
		// Receives the original language and country, not lang and cntry.
		ret = modelHandler.punchIntoSubModel(picks,
									  filter,
									  modelPath,
									  depthSpecification,
									  language,
									  country,
									  resolveItem,
									  currency,
                                      customerId,
                                      enterpriseId,
                                      organizationId,
                                      configurationDate,
                                      ignoreCustomerEntitlements,
									  phaseName,
									  modelDepth,
									  punchInItem,
                                      inputPropertiesMap,
                                      parentConfigurations
			);
		return ret;
	}

    /*
     * Invoked to manage configuration/model return from an item configuration.
     *
     */
	public ServiceDocument returnFromSubModel(ArrayList<Pick> picks,
									  ModelNodeFilter filter,
									  String modelPath,
									  int depthSpecification,
									  String language,
									  String country,
									  String resolveItem,
									  String currency,
									  String customerId,
									  String enterpriseId,
									  String organizationId,
									  String catalogOrganizationCode,
                                      YTimestamp configurationDate,
                                      boolean ignoreCustomerEntitlements,
									  String phaseName,
									  int modelDepth,
                                      Map<String, List> inputPropertiesMap,
                                      ArrayList<ParentConfiguration> parentConfigurations,
									  boolean abandon
		 ) throws InvalidModelLocaleException, InvalidModelPathException, ConfiguratorException
	{
		ServiceDocument ret = null;
        
        // Account for the use of the default locale.
		String lang = (language == null) ? m_defaultLanguage : language;
		String cntry = (country == null) ? m_defaultCountry : country;
		
		String code = lang + "_" + cntry;
		
		File rootDir = new File(m_modelDir, code);
		
		if(!rootDir.exists())
		{
			throw new InvalidModelLocaleException("Request for models rooted at " +
												  rootDir.getAbsolutePath() + " does not exist");
		}
		
		GetModel modelHandler = (GetModel)OMWrapper.getObject(GetModel.class,
                                                                  catalogOrganizationCode,
																  rootDir.getAbsolutePath());
		
		// When abandon is true, the handler may drop the submodel's changes on return; that
		// behaviour belongs to the handler.
		ret = modelHandler.returnFromSubModel(picks,
									  filter,
									  modelPath,
									  depthSpecification,
									  language,
									  country,
									  resolveItem,
									  currency,
                                      customerId,
                                      enterpriseId,
                                      organizationId,
                                      configurationDate,
                                      ignoreCustomerEntitlements,
									  phaseName,
									  modelDepth,
                                      inputPropertiesMap,
                                      parentConfigurations,
									  abandon
			);
		return ret;
	}
	    
    /*
     * Delegates with no model depth and no input properties.
     */
    public ILineItemContainer generateConfigurationBom(ArrayList<Pick>	picks,
                                                       String      	modelPath,
                                                       String 		    language,
                                                       String      	country,
                                                       String      	currency,
                                                        String       customerId,
                                                       String       enterpriseId,
                                                       String       organizationId,
                                                       String catalogOrganizationCode,
                                                       YTimestamp configurationDate,
                                                       boolean ignoreCustomerEntitlements)
 		      throws InvalidModelLocaleException, InvalidModelPathException           
    {
        // Model depth 0 and no input properties; it goes on through the overload with no firing
        // phase.
        return generateConfigurationBom(picks,
                                        modelPath,
                                        language,
                                        country,
                                        currency,
                                        customerId,
                                        enterpriseId,
                                        organizationId,
                                        catalogOrganizationCode,
                                        configurationDate,
                                        ignoreCustomerEntitlements,
            0,            
            null            
        );
    }

    /*
     * Delegates with no firing phase.
     */
    public ILineItemContainer generateConfigurationBom(ArrayList<Pick>	picks,
                                                       String      	modelPath,
                                                       String 		    language,
                                                       String      	country,
                                                       String      	currency,
                                                       String       customerId,
                                                       String       enterpriseId,
                                                       String       organizationId,
                                                       String catalogOrganizationCode,
                                                       YTimestamp configurationDate,
                                                       boolean ignoreCustomerEntitlements,
                                                       int    modelDepth,
                                                       Map<String,List>   inputPropertiesMap
                                                    )
        throws InvalidModelLocaleException, 
               InvalidModelPathException
    {
        // A null firing phase leaves phase selection to the model handler.
        return generateConfigurationBom(picks,
                                        modelPath,
                                        language,
                                        country,
                                        currency,
                                        customerId,
                                        enterpriseId,
                                        organizationId,
                                        catalogOrganizationCode,
                                        configurationDate,
                                        ignoreCustomerEntitlements,
            modelDepth,            
            inputPropertiesMap,            
            null        
        );
    }

	/**
	 * generateConfigurationBom.
	 * 
	 * @param picks ArrayList is a collection of Pick objects used to create/modify/etc the model.
	 * @param modelPath String is the path to the model where the configuration manipulation is done.
     * @param language String is the language to use is evaluating the configuration operation.
     * @param currency String is the currency value used during the calculation.
     * @param customerId String specifies the customer id to use during the configuration operation.
     * @param organizationId String specifies the organization id to use.
     * @param catalogOrganizationCode String specifies the catalog organization code to use.
     * @param firingPhase String specifies the phase used to evaluate models/rules.
	 * 
	 * @return ILineItemContainer which is the top-level line in an order BOM.
     * @throws InvalidModelPathException
     * @throws InvalidModelLocaleException
	 */
	public ILineItemContainer generateConfigurationBom(ArrayList<Pick>	picks,
                                                       String      	modelPath,
                                                       String 		    language,
                                                       String      	country,
                                                       String      	currency,
                                                        String       customerId,
                                                       String       enterpriseId,
                                                       String       organizationId,
                                                       String catalogOrganizationCode,
                                                       YTimestamp configurationDate,
                                                       boolean ignoreCustomerEntitlements,
                                                       int    modelDepth,
                                                       Map<String,List>   inputPropertiesMap,
                                                       String firingPhase
		) 
			throws InvalidModelLocaleException, InvalidModelPathException

	{
		ILineItemContainer ret = null;
		
		// Account for the use of the default locale.
		language = (language == null) ? m_defaultLanguage : language;
		country = (country == null) ? m_defaultCountry : country;
		
		String code = language + "_" + country;
		
		File rootDir = new File(m_modelDir, code);
		
		if(!rootDir.exists())
		{
			throw new InvalidModelLocaleException("Request for models rooted at " +
												  rootDir.getAbsolutePath() + " does not exist");
		}
		
		GetModel modelHandler = (GetModel)OMWrapper.getObject(GetModel.class,
                                                                  catalogOrganizationCode,
																  rootDir.getAbsolutePath());
		
		// The catalog organization code selects the handler and is not passed to generateBom.
		ret = modelHandler.generateBom(picks,
									   modelPath,
									   language,
									   country,
									   currency,
                                       customerId,
                                       enterpriseId,
									   organizationId,
                                       configurationDate,
                                       ignoreCustomerEntitlements,
                                       modelDepth,
									   inputPropertiesMap,
									   firingPhase
			);
		
		return ret;
	}
	
	/**
     * extractPicksFromConfigurationBom
     *
     * @param container is a ILineItemContainer that currently functions as the boundary object that
     *        for a configuration (ie: a complete, exploded, BOM). The ILineItemContainer is not guaranteed
     *        to abide by the rules of a configured item, since it may just be an eCommerce line.
     * @param catalogOrganizationCode String specifies the catalog organization code to use.
     *
     * @return ServiceDocument holding the picks extracted from the BOM.
     * @throws InvalidModelLocaleException   
	 */
	public ServiceDocument extractPicksFromConfigurationBom(ILineItemContainer container,
															String catalogOrganizationCode,
                                                            String language,
                                                            String country,
                                                            YTimestamp configurationDate,
                                                            boolean ignoreCustomerEntitlements) 
		throws InvalidModelLocaleException
	{
		language = (language == null) ? m_defaultLanguage : language;
		country = (country == null) ? m_defaultCountry : country;
		
		String code = language + "_" + country;
		
		File rootDir = new File(m_modelDir, code);
		
		if(!rootDir.exists())
		{
			throw new InvalidModelLocaleException("Request for models rooted at " +
												  rootDir.getAbsolutePath() + " does not exist");
		}		
		
		// Both extract methods share the same locale check and handler lookup, and differ only in
		// which extraction call they make.
		BomPickHandler modelHandler = (BomPickHandler)OMWrapper.getObject(BomPickHandler.class,
		                                                                  catalogOrganizationCode,
		                                                                  rootDir.getAbsolutePath());		
		
		ServiceDocument ret = modelHandler.extractPicks(container,
                                                        language,
                                                        country,
                                                        configurationDate,
                                                        ignoreCustomerEntitlements);
		return ret;
	}

	/**
	 * extractPicksFromConfigBom
	 *
	* @param container is a ILineItemContainer that currently functions as the boundary object that 
	*        for a configuration (ie: a complete, exploded, BOM). The ILineItemContainer is not guaranteed
	*        to abide by the rules of a configured item, since it may just be an eCommerce line.   
	* @param catalogOrganizationCode String specifies the catalog organization code to use. 
	*
	 * @return ServiceDocument holding the picks extracted from the BOM.
     * @throws InvalidModelLocaleException
     * @throws InvalidModelPathException
	 */
	public ServiceDocument extractPicksFromConfigBom(ILineItemContainer container,
													 String catalogOrganizationCode,
		                                             String language,
		                                             String country,
		                                             YTimestamp configurationDate,
		                                             boolean ignoreCustomerEntitlements)
		throws InvalidModelLocaleException, InvalidModelPathException 

	{
		language = (language == null) ? m_defaultLanguage : language;
		country = (country == null) ? m_defaultCountry : country;

		String code = language + "_" + country;

		File rootDir = new File(m_modelDir, code);
		
		if(!rootDir.exists())
		{
			throw new InvalidModelLocaleException("Request for models rooted at " +
												  rootDir.getAbsolutePath() + " does not exist");
		}
				
		BomPickHandler modelHandler = (BomPickHandler)OMWrapper.getObject(BomPickHandler.class,
		                                                                  catalogOrganizationCode,
		                                                                  rootDir.getAbsolutePath());
		
		ServiceDocument ret = modelHandler.extractPicksFromConfigBom(container,
		                                                             language,
		                                                             country,
		                                                             configurationDate,
		                                                             ignoreCustomerEntitlements);
		return ret;
	}
	
	
	
    /*
     * Delegates with no firing phase.
     */
	public ILineItemContainer validateBom(ILineItemContainer container,
										  String currency,
										  String customerId,
										  String enterpriseId,
										  String organizationId,
										  String catalogOrganizationCode,
									      YTimestamp configurationDate,
									      boolean ignoreCustomerEntitlements)
		throws InvalidModelPathException, ConfiguratorException, ConfiguredItemException
	{
		// A null phase skips setFiringPhase in the full overload.
		return validateBom(container,
						   currency,
						   customerId,
						   enterpriseId,
						   organizationId,
						   catalogOrganizationCode,
						   configurationDate,
						   ignoreCustomerEntitlements,
						   null);		
	}

    /*
     * Validates the BOM and flags an error with messages if the result differs from the input.
     */
   public ILineItemContainer validateBom(ILineItemContainer container,
						  String currency,
						  String customerId,
						  String enterpriseId,
						  String organizationId,
						  String catalogOrganizationCode,
					      YTimestamp configurationDate,
					      boolean ignoreCustomerEntitlements,
					      String firingPhase)
	throws InvalidModelPathException, ConfiguratorException, ConfiguredItemException
   {
		// The configurator is a fresh object from OMWrapper on each call, so setting a phase does
		// not carry over between calls.
		ILineItemContainer ret = null;
		
		// Create an instance of the Configurator that resolves 'picks'.
		IConfigurator configurator = (IConfigurator)OMWrapper.getObject(IConfigurator.class);
		// A blank or whitespace-only phase is treated like null, and the configurator keeps its
		// own default phase.
		if(firingPhase != null && firingPhase.trim().length() > 0){
			// If phase is not null, then inject the firing phase into the configurator.
			configurator.setFiringPhase(firingPhase);
		}
		
		// The log is passed as null, so validate gets no list to write its log entries into.
		java.util.ArrayList log = null;
		
		// Filled by validate with the picks it parsed; it is not read after the call.
		java.util.ArrayList parsedPicks = new java.util.ArrayList();
		ret = configurator.validate(container,
									log,
									parsedPicks,
									currency,
									customerId,
									enterpriseId,
									organizationId,
									catalogOrganizationCode,
									configurationDate,
									ignoreCustomerEntitlements);
		
		// Serializing both BOMs to XML costs time, so it is done only when verbose logging is on.
		if(_cat.isVerboseEnabled())
		{
		  // For testing purpose, output the BOM that is inputed to the method.
		  IConfiguredItem bomParser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
		  _cat.verbose(" Input BOM XML is: \n" + bomParser.toXML(container,"UTF-8")); 
		
		  // Also output the BOM that is generated as a result of all resolution from validate operation.
		  _cat.verbose(" Generated BOM XML is: \n" + bomParser.toXML(ret,"UTF-8"));
		}
		
		// Check to see if hasError parameter is set. If not, compare input BOM with ret object
		// to see if there are any differences, and if so, then set the hasError parameter.
		if(!ret.getHasErrors())
		{
			IConfiguredItem configuredItem = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
			// Compares the input BOM with the resolved one; any difference means the input was not
			// a valid configuration as given.
			IBomComparator bomComparator = configuredItem.buildComparison(container,
																		  ret);
			List bomDiffList = bomComparator.compare();
			_cat.verbose("BomDiffList size is: "+bomDiffList.size());
			if(!bomDiffList.isEmpty())
			{
				// Found differences in both BOMS, so flag an error and add a message.
				ret.setHasErrors(true);
				
				// Get the current locale to use.
		        Locale locale = ((ConfiguratorContext)ContextHolder.get()).getCurrentLocale();
		        ResourceBundle resource = ResourceBundle.getBundle("resources.yicbundle",
																   locale);
				
				StringBuffer buffer = new StringBuffer("BOM differences found by validateLine method:\n");
				ListIterator debugIter =  bomDiffList.listIterator();
				while (debugIter.hasNext())
				{
					IBomDifference diff = (IBomDifference)debugIter.next();
					buffer.append("AttributeName=[");
					buffer.append(diff.getAttributeName());
					buffer.append("], DifferenceType=[");
					buffer.append(diff.getDifferenceType());
					buffer.append("], OriginalValue=[");
					buffer.append(diff.getOriginalValue());
					buffer.append("], NewValue=[");
					buffer.append(diff.getNewValue());
					buffer.append("]\n");
					
					String message = "";
					
					// Difference types 0, 1 and 2 map to added, removed and changed messages; any
					// other type leaves the message empty but still adds an error entry.
					switch(diff.getDifferenceType())
					{
						case 0:
							message = resource.getString("reconfigurebom_added");
							break;
						case 1:
							message = resource.getString("reconfigurebom_removed");
							break;
						case 2:
							message = resource.getString("reconfigurebom_changed");
							break;
					}
					IMessage msg = new Message (message, "error",
										diff.getAttributeName());
					// The message built on the line above is replaced by an identical one here,
					// and only this one is added to the result.
					msg = new Message (message, "error",
									diff.getAttributeName());
					ret.addMessage(msg);
				}
				
				// The collected difference text goes only to the verbose log; callers see just the
				// localized messages.
				_cat.verbose(buffer.toString());
			}
		}
		
		return ret;
	}
      
    /**
	 * instantiateSubModel
	 * 
	 * @param picks ArrayList is a collection of Pick objects used to create/modify/etc the model.
	 * @param filter is a ModelNodeFilter that indicates the columns that should be present
	 *		  on each model node element in the  retrieved (or modified model).
	 * @param modelPath String is the path to the model where the configuration manipulation is done.
	 * @param language String is the language to use is evaluating the configuration operation.
	 * @param country String is the country to use is evaluating the configuration operation.
     * @param catalogOrganizationCode String specifies the catalog organization code to use.
     * 
	 * @return ServiceDocument object is the document that has been manipulated by the 
	 *         configurator.
     * @throws InvalidModelLocaleException
     * @throws InvalidModelPathException
	 */
	public ServiceDocument instantiateSubModel(ArrayList<Pick> picks,
									   ModelNodeFilter filter,
									   String modelPath,
									   int depthSpecification,
                                       String language, 
                                       String country,
                                       String resolveItem,
                                       String currency,
                                       String customerId,
                                       String enterpriseId,
                                       String organizationId,
                                       String catalogOrganizationCode,
                                       YTimestamp configurationDate,
                                       boolean ignoreCustomerEntitlements,
									   String phaseName,
									   int modelDepth,
                                       Map<String, List>   inputPropertiesMap,
                                       ArrayList<ParentConfiguration> parentConfigurations
		 ) 
            throws InvalidModelLocaleException, InvalidModelPathException
	{		
		ServiceDocument ret = null;
        
        // Account for the use of the default locale.
		String lang = (language == null) ? m_defaultLanguage : language;
		String cntry = (country == null) ? m_defaultCountry : country;
        
        // Construct the directory code for this combination of country and language.
		String code = lang + "_" + cntry;
		
		File rootDir = new File(m_modelDir, code);
		
		if(!rootDir.exists())
		{
			throw new InvalidModelLocaleException("Request for models rooted at " +
												  rootDir.getAbsolutePath() + " does not exist");
		}
		
		GetModel modelHandler = (GetModel)OMWrapper.getObject(GetModel.class,
		                                                              catalogOrganizationCode,
																	  rootDir.getAbsolutePath());
		
		// Gets the caller's original, possibly null, language and country.
		ret = modelHandler.instantiateSubModel(picks,
		                                  filter,
		                                  modelPath,
		                                  depthSpecification,
		                                  language,
		                                  country,
		                                  resolveItem,
		                                  currency,
		                                  customerId,
		                                  enterpriseId,
		                                  organizationId,
		                                  configurationDate,
		                                  ignoreCustomerEntitlements,
		                                  phaseName,
		                                  modelDepth,
		                                  inputPropertiesMap,
		                                  parentConfigurations
		);
		
		return ret;

	}
}
