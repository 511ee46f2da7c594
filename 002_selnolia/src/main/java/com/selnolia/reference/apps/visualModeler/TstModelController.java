/*
 * Handles visual modeler test requests: builds the configurator URL and a URL-encoded return URL
 * from preferences, the partner ID and the locale, and stores both as request attributes. It then
 * branches on the op parameter: TestModel runs cycle detection and translates the item's model to
 * XML, and LaunchConfigurator computes a slash-separated model path. Every branch ends in callJSP,
 * and results reach the page only as request attributes.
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
import com.selnolia.apps.visualModeler.util.OmniConfigUtils;
import com.selnolia.apps.visualModeler.util.StoreFrontCatalogOrg;
import com.selnolia.apps.visualModeler.util.UtilityFunctions;
import com.selnolia.dcm.caf.controller.ForwardController;
import com.selnolia.dcm.core.SelnoliaAppEnv;
import com.selnolia.dcm.core.SelnoliaSession;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.dcm.hosting.StorefrontContext;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

public class TstModelController extends ForwardController {
	public static final String TRANSLATE_STATUS = "status";
	public static final String TEST_MODEL = "testModel";
	public static final String MODEL_PATH = "modelPath";
	public static final String LAUNCH_CONFIGURATOR = "launchConfigurator";

	/**
	 * get the return URL from the config URL
	 * @param configUrl
	 * @return
	 */
	protected String getReturnUrl(String configUrl) {
		// replaceFirst treats its first argument as a regular expression, so each dot matches any
		// character, and the match must start after position 0. Example:
		// host/configurator/configure.action?organizationCode=X becomes
		// host/configurator/testCart.action?organizationCode=X.
		String retUrl = null;
		if (configUrl.indexOf("configure.action") > 0) {
			retUrl = configUrl.replaceFirst("configure.action", "testCart.action");
		} else {
			// Otherwise the storefront item path is swapped for the configurator path; a URL
			// containing neither pattern comes back unchanged.
			retUrl = configUrl.replaceFirst("sbc/item/VM-Test-Configure.action", "configurator/testCart.action");
		}
		return retUrl;
	}
	
    public void execute() throws ControllerException, ICCException, IOException {
        String OP = request.getParameter("op");
        String entityType = request.getParameter("entityType");
        Boolean updateCategory = new Boolean(request.getParameter("updateCategory"));
        Boolean btranslateRelated = new Boolean(request.getParameter("translateRelated"));
		String configURL = LegacyPreferences.getString("SterlingFulfillment.HTTP.ConfigURL");
		// An absent or empty preference skips all work and falls through to the exception at the
		// end.
		if (configURL != null && configURL.length() > 0) {
			String faceId = OFUtil.getPartnerID(StorefrontContext.getStorefrontContext().getCurrentStorefrontPartnerKey());
			configURL += "?organizationCode=" + faceId;
			
			SelnoliaSession session = SelnoliaSession.getCurrentSession();
			String lc = this.getRequest().getURLLocale().toString(); // the locale was from the url
			// A LocaleCode stored in the session takes precedence over the locale parsed from the
			// URL.
			if (session.getAttribute("LocaleCode") != null) {
				lc = (String) session.getAttribute("LocaleCode");
			}
			configURL += "&LocaleCode=" + lc;
			
			// The backend server address is passed on only while Omni features are enabled.
			if (!OmniConfigUtils.disableOmniFeatures()) {
				String configbackendURL = LegacyPreferences.getString("SterlingFulfillment.HTTP.URL");
				configURL += "&configuratorServer=" + configbackendURL;
			}
			
			// set the config URL for configure.jsp
			request.setAttribute("configURL", configURL);
			
			// generate the return URL
			String returnURL = getReturnUrl(configURL);
			// return URL needs to be URL encoded first
			returnURL = URLEncoder.encode(returnURL, "UTF-8");
			// The return URL keeps every query parameter of the config URL, since it is derived
			// after they are appended.
			request.setAttribute("returnURL", returnURL);
			
	        // The entity ID is parsed before the op is checked, so any request without a numeric
	        // entityId fails here, whatever its op.
	        Long itemId = getItemId();

	        // Only a test reads the entity as an item: for a group the key names no item.
	        if (OP != null && OP.equals("TestModel")) {
	            IBizItem i = (IBizItem)OMWrapper.getObject(IBizItem.class, itemId);
	            translateModel(i.getModel().getId(), updateCategory, btranslateRelated);
	        } else if ("LaunchConfigurator".equals(OP) && entityType != null)
	        {
	            setModelsAndGroups(entityType, itemId);
	            request.setAttribute("lists", lists);
	            request.setAttribute(LAUNCH_CONFIGURATOR, new String(LAUNCH_CONFIGURATOR));
	        }
	        // Forwarding happens for every op, including unrecognised ones, which see only
	        // configURL and returnURL.
	        callJSP();
	        return;
		}
		throw new ICCException("Config URL is not configured.");
    }

	/**
	 * A missing or non-numeric entityId becomes an ICCException, because new Long rejects both
	 * null and bad digits with NumberFormatException.
	 */
	private Long getItemId() throws ICCException {
		String entityId = request.getParameter("entityId");
		Long nEntityId = null;
		try {
			nEntityId = new Long(entityId);
			return nEntityId;
		} catch (NumberFormatException e) {
			throw new ICCException("NumberFormatException");
		}
	}

	/**
	 * Cycle detection runs first; a non-null error list puts the conflicts in the request with
	 * status cyclicerror and skips translation. Otherwise the model is written as XML under the
	 * repository folder for the session locale, and the resulting file path is exposed as
	 * MODEL_PATH.
	 */
	private void translateModel(Long modelID, Boolean updateCategory, Boolean btranslateRelated) throws ICCException {
		IBizModel m = (IBizModel) OMWrapper.getObject(IBizModel.class, modelID);
		String status = null;
		IBizModel m1 = (IBizModel) OMWrapper.getObject(IBizModel.class, modelID);
		CycleDetection cycledetection = new CycleDetection();
		ArrayList errors = cycledetection.detectCycle(m1);
		if (errors != null) {
			request.setAttribute(BlankWhiteController.CYCLECONFLICTS, errors);
			status = "cyclicerror";
		} else {
			request.setAttribute(BlankWhiteController.CYCLECONFLICTS, null);
			String path = null;
			try {
				Translator t = new Translator();
				t.setUpdateCategory(updateCategory);
				IGetLocationRules locRules = (IGetLocationRules) OMWrapper.getObject(IGetLocationRules.class);
				String modelRepo = locRules.getModelRepository();
				Locale currentLocale = SelnoliaAppEnv.getCurrentSession().getLocale();
				String localeString = currentLocale.toString();
				// An empty locale string falls back to en_US, so the base path is never just the
				// repository followed by a trailing slash.
				if (localeString == null || localeString.length() == 0) {
					localeString = "en_US";
				}
				if (modelRepo != null) {
					t.setBasePath(modelRepo + "/" + localeString);
				} else {
					t.setBasePath(FilePathConstructor.getBaseModelsPath());
				}
				t.setHeader("<?xml version=\"1.0\" encoding='UTF-8' ?>");
				t.translate(m, btranslateRelated.booleanValue());
				path = t.getXMLFilePath();
			} catch (IOException e) {
				// On an I/O failure the status carries the exception text and the method returns
				// at once, so neither MODEL_PATH nor TEST_MODEL is set.
				status = UtilityFunctions.lookupVMResString("TEST_STATUS_FAIL");
				request.setAttribute(TRANSLATE_STATUS, status + " \n(" + e.toString() + ")");
				return;
			}
			status = UtilityFunctions.lookupVMResString("TEST_STATUS_OK");
			request.setAttribute(MODEL_PATH, path);
		}
		request.setAttribute(TRANSLATE_STATUS, status);
		request.setAttribute(TEST_MODEL, TEST_MODEL);
	}

	/**
	 * Dispatches on entityType. Mod and ModRoot give the path from the model's parent down to the
	 * model. The OCSA and OISA prefixes, OC and OI climb from the model itself with no leaf entry.
	 * MGRoot and MG give the group's path. Any other type sets no path.
	 */
	private void setModelsAndGroups(String entityType, Long entityId) throws ICCException {
		if (!entityType.equals("MGRoot") && !entityType.equals("MG")) {
			if (entityType.equals("Mod") || entityType.equals("ModRoot") || entityType.startsWith("OCSA")
					|| entityType.equals("OC") || entityType.startsWith("OISA") || entityType.equals("OI")) {
				IBizItem item = (IBizItem) OMWrapper.getObject(IBizItem.class, entityId);
				IBizVersion ver = (IBizVersion) OMWrapper.getObject(IBizVersion.class, item.getVersionId());
				Long modelId = ver.getModelID();
				IBizModel m = (IBizModel) OMWrapper.getObject(IBizModel.class, modelId);
				if (entityType.equals("Mod") || entityType.equals("ModRoot")) {
					setPath(m.getParentId(), modelId);
				}
				if (entityType.startsWith("OCSA") || entityType.equals("OC") || entityType.startsWith("OISA")
						|| entityType.equals("OI")) {
					// -1 is not positive, so setPath pushes no leaf and starts climbing at the
					// model.
					setPath(modelId, new Long("-1"));
				}
			}
		} else {
			IBizModelGroup mg = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class, entityId);
			setPath(mg.getParentId(), entityId);
		}
	}

	/**
	 * Builds the model path from the organization code down through the parent groups
	 * to the entity and stores it in the request.
	 */
	private void setPath(Long parentKey, Long entityId) throws ICCException {
		// Names are pushed leaf first and popped root first, giving org/group/.../entity; each
		// name passes through FileNameUtil.encodeFileName.
		String modelPath = new String();
		Stack stackMn = new Stack<>();
		IBizModelGroupsAndModels grpModel = null;
		String modelName = new String();
		if (entityId.intValue() > 0) {
			grpModel = (IBizModelGroupsAndModels) OMWrapper.getObject(IBizModelGroupsAndModels.class, entityId);
			modelName = grpModel.getName();
			stackMn.push(new String(FileNameUtil.encodeFileName(modelName)));
		}
		// Climbs parents until a node whose parent is -1; that top node itself is not added, nor
		// is a missing parent (-1, the parent of the root group).
		for (grpModel = parentKey.longValue() == -1L ? null : (IBizModelGroupsAndModels) OMWrapper.getObject(IBizModelGroupsAndModels.class, parentKey);
				grpModel != null && grpModel.getParentId().longValue() != -1L;
				grpModel = (IBizModelGroupsAndModels) OMWrapper.getObject(IBizModelGroupsAndModels.class, grpModel.getParentId())) {
			modelName = grpModel.getName();
			stackMn.push(new String(FileNameUtil.encodeFileName(modelName)));
		}
		// Example: entity M under group G2, whose parent G1 has parent -1. The stack holds M, G2,
		// then the org code ORG, and popping yields ORG/G2/M.
		String orgCode = new StoreFrontCatalogOrg().getStoreFrontCatalogOrgCode();
		stackMn.push(new String(FileNameUtil.encodeFileName(orgCode)));
		String tmp = "";
		if (!stackMn.empty()) {
			modelPath = (String) stackMn.pop();
		}
		while (!stackMn.empty()) {
			tmp = (String) stackMn.pop();
			modelPath = modelPath + "/" + tmp;
		}
		request.setAttribute(MODEL_PATH, modelPath);
	}

	private ArrayList lists = null;
}
