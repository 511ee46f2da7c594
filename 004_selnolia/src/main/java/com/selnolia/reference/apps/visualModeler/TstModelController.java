/*
 * Prepares a model test page for the item given by entityId, but only when the configurator URL
 * preference is set; otherwise it throws ICCException. It stores the configurator URL, with the
 * current storefront partner's organizationCode appended, and a derived return URL. For op
 * "TestModel" it checks the item's model for cycles and translates it to XML. For
 * "LaunchConfigurator" it builds the slash-separated path of encoded group and model names leading
 * to the entity. Results reach the JSP only as request attributes, and callJSP runs whichever
 * branch is taken.
 */
package com.selnolia.reference.apps.visualModeler;

import com.selnolia.api.i18nbase.FileNameUtil;
import com.selnolia.api.apps.appUtils.OFUtil;
import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizModelGroupsAndModels;
import com.selnolia.api.apps.visualModeler.IBizVersion;
import com.selnolia.api.apps.visualModeler.IGetLocationRules;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.preferences.LegacyPreferences;
import com.selnolia.apps.visualModeler.translate.Translator;
import com.selnolia.apps.visualModeler.util.CycleDetection;
import com.selnolia.apps.visualModeler.util.FilePathConstructor;
import com.selnolia.apps.visualModeler.util.UtilityFunctions;
import com.selnolia.dcm.caf.controller.ForwardController;
import com.selnolia.dcm.core.SelnoliaAppEnv;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.dcm.hosting.StorefrontContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

public class TstModelController extends ForwardController {
	/**
	 * Request attribute names read by the forwarded JSP; TRANSLATE_STATUS and TEST_MODEL are set
	 * by translateModel, and MODEL_PATH by both translateModel and setPath.
	 */
	public static final String TRANSLATE_STATUS = "status";
	public static final String TEST_MODEL = "testModel";
  public static final String MODEL_PATH = "modelPath";
  public static final String LAUNCH_CONFIGURATOR = "launchConfigurator";
	
	public void execute() throws ControllerException, ICCException, IOException {
		String OP = request.getParameter("op");
		String entityType = (String)request.getParameter("entityType");
		Boolean updateCategory = new Boolean(request.getParameter("updateCategory"));
    Boolean btranslateRelated = new Boolean(request.getParameter("translateRelated"));

    //gets the configurator URL from the preferences
    String configURL =  LegacyPreferences.getString("SterlingFulfillment.HTTP.ConfigURL");
    
    if (configURL != null && configURL.length() > 0){
				String faceId = OFUtil.getPartnerID(StorefrontContext.getStorefrontContext().getCurrentStorefrontPartnerKey());
        configURL = configURL + "?organizationCode=" + faceId;
        request.setAttribute("configURL", configURL);
        // String.replace swaps every occurrence of "configure" anywhere in the URL, query part
        // included, not only the path segment.
        String returnURL = configURL.replace("configure","testCart");
        request.setAttribute("returnURL", returnURL);
      // The item id is parsed before op is examined, so every request that reaches this point
      // needs a numeric entityId.
      Long itemId = getItemId();
  		IBizItem i = (IBizItem)OMWrapper.getObject(IBizItem.class, itemId);

      if (OP != null && OP.equals("TestModel")) {
  			// Translation works on the model the item belongs to, not on the item id itself.
  			translateModel(i.getModel().getId(), updateCategory, btranslateRelated);
  		} else if ("LaunchConfigurator".equals(OP) && entityType != null) {
  			setModelsAndGroups(entityType, itemId);	
        request.setAttribute("lists", lists);
        request.setAttribute(LAUNCH_CONFIGURATOR, new String(LAUNCH_CONFIGURATOR));
      }	  
  		callJSP();
      
    }
    else {
      //config url is not defined throw exception
      throw new ICCException("Config URL is not configured.");
    }
    
	}
    
	/**
	 * A null or non-numeric entityId makes new Long throw NumberFormatException, which is rethrown
	 * as ICCException.
	 */
	private Long getItemId() throws ICCException {
		String entityId = (String)request.getParameter("entityId");
		Long nEntityId = null;
		try {
			nEntityId = new Long(entityId);    
		} catch (NumberFormatException e) {
			throw new ICCException("NumberFormatException");  
		}
		return nEntityId;
	}

	/**
	 * Same as the three-argument form with translateRelated true.
	 */
	private void translateModel(Long modelID, Boolean updateCategory) throws ICCException {
    translateModel(modelID, updateCategory, new Boolean(true));
  } 
	private void translateModel(Long modelID, Boolean updateCategory,Boolean btranslateRelated) throws ICCException {
		IBizModel m = (IBizModel)OMWrapper.getObject(IBizModel.class, modelID);
    String status = null;
    IBizModel m1 = (IBizModel)OMWrapper.getObject(IBizModel.class, modelID);
		CycleDetection cycledetection = new CycleDetection();
		// A null result means no cycle; any list is passed to the view under the same attribute
		// name BlankWhiteController uses.
		ArrayList errors = cycledetection.detectCycle(m1);

    
    if ( errors != null){
      request.setAttribute(BlankWhiteController.CYCLECONFLICTS,errors);
      // This marker is a plain string, not a resource lookup, and MODEL_PATH is left unset on this
      // path.
      status = "cyclicerror";
    }
    else {
      // Clears any cycle list already held by the request so the view does not show stale errors.
      request.setAttribute(BlankWhiteController.CYCLECONFLICTS,null);
      String path = null;
      try {
        Translator t = new Translator();
        t.setUpdateCategory(updateCategory);
				IGetLocationRules locRules = (IGetLocationRules)OMWrapper.getObject(IGetLocationRules.class);				
				String modelRepo = locRules.getModelRepository();
				Locale currentLocale = SelnoliaAppEnv.getCurrentSession().getLocale();
				// Locale.toString gives forms such as "en_US", and an empty string for a locale
				// with no language or country, which the next check replaces with "en_US".
				String localeString = currentLocale.toString();
				//If locale string is null/empty default it to en_US.
				if  ((localeString == null) || (localeString.length() == 0)){
					localeString = "en_US";
				}

				//If model repository is set, we'll use it as the base directory to construct models.
				//Base path will be like <model repository>/<locale>
				if (modelRepo != null ){
					// For example, a repository "/repo" and locale "fr_FR" give base path
					// "/repo/fr_FR".
					t.setBasePath(modelRepo + "/" + localeString);
				} else {
					t.setBasePath(FilePathConstructor.getBaseModelsPath());
				}
        t.setHeader("<?xml version=\"1.0\" encoding='UTF-8' ?>");
        t.translate(m, btranslateRelated.booleanValue());
        path = t.getXMLFilePath();
      } catch (IOException e) {
  			status = UtilityFunctions.lookupVMResString("TEST_STATUS_FAIL");
  			request.setAttribute(TRANSLATE_STATUS, status + " \n(" + e.toString() + ")");
  			return;  
      }
  		status = UtilityFunctions.lookupVMResString("TEST_STATUS_OK");
  		request.setAttribute(MODEL_PATH,path);
    }
		request.setAttribute(TRANSLATE_STATUS, status);
		request.setAttribute(TEST_MODEL, "testModel");
    
	}
    
	/**
	 * For "MG" and "MGRoot" entityId is a model group id; for the model and "OC"/"OI" family types
	 * it is an item id, resolved through its version to the model. Any other type sets no path.
	 */
	private void setModelsAndGroups(String entityType,Long entityId) throws ICCException{
		
		if(entityType.equals("MGRoot")||entityType.equals("MG")) {
			IBizModelGroup mg = (IBizModelGroup)OMWrapper.getObject(IBizModelGroup.class, entityId);
			setPath(mg.getParentId(), entityId);
			
		} 
		else if(entityType.equals("Mod") || entityType.equals("ModRoot")
							|| entityType.startsWith("OCSA") || entityType.equals("OC")  
							|| entityType.startsWith("OISA") || entityType.equals("OI") )	{
      IBizItem item = (IBizItem)OMWrapper.getObject(IBizItem.class, entityId);
			IBizVersion ver = (IBizVersion)OMWrapper.getObject(IBizVersion.class, item.getVersionId());
			Long modelId = ver.getModelID();
			IBizModel m = (IBizModel)OMWrapper.getObject(IBizModel.class, modelId);
			if(entityType.equals("Mod") || entityType.equals("ModRoot")) {
				setPath(m.getParentId(), modelId);
			}
			if(entityType.startsWith("OCSA") || entityType.equals("OC")  
							|| entityType.startsWith("OISA") || entityType.equals("OI")){
				// Passing -1 as the entity makes setPath skip adding an entity name, so the path
				// ends at the model itself.
				setPath(modelId, new Long("-1"));
			}			
		}  
	}
  
	  
	/**
	 * Collects encoded names from the entity up through its ancestors on a stack, then pops them
	 * so the path reads root-first.
	 */
	private void setPath(Long parentKey, Long entityId) throws ICCException{
		String modelPath = new String();
		Stack stackMn = new Stack();
		IBizModelGroupsAndModels grpModel = null;
		String modelName = new String();
		// Ids of zero or below contribute no name.
		if(entityId.intValue() > 0){
			grpModel = (IBizModelGroupsAndModels)OMWrapper.getObject(IBizModelGroupsAndModels.class, entityId);
			modelName = grpModel.getName();
			stackMn.push(new String(FileNameUtil.encodeFileName(modelName)));
		}
		// A parent key of 1 or lower stops the walk, so nodes with such keys are never named.
		if(parentKey.intValue() > 1) {
			grpModel = (IBizModelGroupsAndModels)OMWrapper.getObject(IBizModelGroupsAndModels.class, parentKey);
			parentKey = grpModel.getParentId();
			modelName = grpModel.getName();
			stackMn.push(new String(FileNameUtil.encodeFileName(modelName)));
			while( parentKey.intValue() > 1){
				if (grpModel != null ){
					grpModel = (IBizModelGroupsAndModels)OMWrapper.getObject(IBizModelGroupsAndModels.class, parentKey);
					parentKey = grpModel.getParentId();
					modelName = grpModel.getName();
					stackMn.push(new String(FileNameUtil.encodeFileName(modelName)));
				}
			}
		}
		String tmp = "";
		if(!stackMn.empty()){
			// For example, entity "B" whose parent group "A" has parent 1 pushes "B" then "A", and
			// popping yields "A/B".
			modelPath = (String)stackMn.pop();
		}
		while(!stackMn.empty()){
			tmp = (String)stackMn.pop();
			modelPath = modelPath + "/" + tmp;
		}
		// With nothing pushed, the stored path is the empty string.
		request.setAttribute(MODEL_PATH,modelPath);
  	
	}
  
	private ArrayList lists = null;
}
