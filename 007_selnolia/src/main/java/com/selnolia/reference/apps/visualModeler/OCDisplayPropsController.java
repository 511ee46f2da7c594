/*
 * Serves a form for viewing and editing the display properties of one item in the visual modeler.
 * execute resolves the item id from the request and, on a save request, writes each submitted
 * field as a per-item property value. It then reads every property back into request attributes
 * and calls callJSP. Each property is a named IBizProperty under the root model group, created on
 * first use, and its per-item value is an IBizPropValue that is found, created, updated or removed
 * through getPropValRec. A model is treated as omni only when omni features are enabled and the
 * session model version is "v2".
 */
package com.selnolia.reference.apps.visualModeler;

import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.apps.configurator.OptionClassOmniControls;
import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizPropValue;
import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.visualModeler.util.OmniConfigUtils;
import com.selnolia.apps.visualModeler.util.StoreFrontCatalogOrg;
import com.selnolia.dcm.caf.controller.ForwardController;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.reference.apps.visualModeler.beans.DisplayTabPropertiesBean;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Relies on the request, session and callJSP members inherited from ForwardController. Each
 * request runs through execute, and the only instance state is the cached root model group.
 */
public class OCDisplayPropsController extends ForwardController {

	/**
	 * Used only to log failures while writing help-text chunks in setHelpMeDecideString.
	 */
	private static final Logger log = Logger.getLogger(OCDisplayPropsController.class);
	
	/**
	 * Request attribute key under which resolveItemId stores the resolved item id string, before
	 * that string is parsed.
	 */
	public static final String VM_PARENT_ID = "VMParentId";
	
	// properties
	public static final String UI_ADDITIONALDESCRIPTION = "AdditionalDescription";
	/**
	 * Each value matches a request attribute key that setDisplayProps sets for one property. That
	 * method writes most keys as inline literals and uses these constants only for alignment,
	 * config cell HTML class and item display name, so a renamed key must be changed in both
	 * places.
	 */
	public static final String UI_ALIGNMENT = "Alignment";
	public static final String UI_AUTOPOST = "AutoPost";
	public static final String UI_COLUMNALIGNMENT = "ColumnAlignment";
	public static final String UI_COLUMNHEADINGS = "ColumnHeadings";
	public static final String UI_COLUMNPROPERTIES = "ColumnProperties";
	public static final String UI_COLUMNSPAN = "ColumnSpan";
	public static final String UI_CONFIGCELLHTMLCLASS = "ConfigCellHtmlClass";
	public static final String UI_CONSTANTGUIDINGTEXT = "ConstantGuidingText";
	public static final String UI_CONTROL = "Control";
	public static final String UI_DEFAULTSELECTION = "DefaultSelection";
	public static final String UI_DISPLAY_SELECTED_IMAGE = "DisplaySelectedImage";
	public static final String UI_ENDROW = "EndRow";
	public static final String UI_HELP_TEXT = "HelpMeDecideText";
	public static final String UI_HELPURL = "HelpUrl";
	public static final String UI_ICONGRAPHIC = "IconGraphic";
	public static final String UI_IGNOREINQUOTE = "IgnoreInQuote";
	/**
	 * Lower case, unlike its neighbours, and identical to the form parameter name that the save
	 * methods read for the item display name.
	 */
	public static final String UI_ITEMDISPLAYNAME = "itemdisplayname";
	public static final String UI_LEADTIME = "LeadTime";
	public static final String UI_NESTEDDISPLAY = "NestedDisplay";
	public static final String UI_OCREQUIRED = "OCRequired";
	public static final String UI_OCTYPE = "OcType";
	public static final String UI_OCVIEW = "OCView";
	public static final String UI_PREGUIDINGTEXT = "PreGuidingText";
	public static final String UI_PREVENTSELECTION = "PreventSelection";
	public static final String UI_PRICE = "Price";
	public static final String UI_PRICINGSTYLE = "PricingStyle";
	public static final String UI_POSTGUIDINGTEXT = "PostGuidingText";
	public static final String UI_PQ_VALUESALLOWED = "PQValuesAllowed";
	public static final String UI_ROWSPAN = "RowSpan";
	public static final String UI_SHOWITEMIMAGES = "ShowItemImages";
	public static final String UI_SKIPCOLUMNS = "SkipColumns";
	public static final String UI_SUPPRESSNAMEDISPLAY = "SuppressNameDisplay";
	/**
	 * The constant name differs from its value: "HideNoneSelection" is the attribute key that
	 * setDisplayProps uses for the "UI: SUPPRESS NONE SELECTION" property.
	 */
	public static final String UI_SUPRESSNONESELECTION = "HideNoneSelection";
	
	/**
	 * Shares the value "Control" with UI_CONTROL, because omni and standard models publish their
	 * control under the same attribute key. The recommendation key next to it is set only for omni
	 * models.
	 */
	public static final String UI_OMINICONTROL = "Control";
	public static final String UI_OMINICONTROLREC = "ControlRecommendation";
	
	/**
	 * Session attribute that getModelType reads to choose between omni and standard handling. It
	 * is also copied onto the request under the same key.
	 */
	public static final String MODEL_TYPE = "_modelVersion";
	
	/**
	 * Filled on first use by getRootModelGroup and kept for the life of this controller instance.
	 * Every property lookup and every empty parentId falls back to it, so the root is fetched at
	 * most once per instance.
	 */
	private IBizModelGroup m_rootModelGroup;

	/**
	 * The order is fixed. The item id is resolved first because both saving and loading need it,
	 * and isOmniModel is settled before saving because the save branches on it. Saving runs before
	 * setDisplayProps, so the page shows the values that were just written. For example, a session
	 * _modelVersion of "V2" with omni features enabled gives isOmniModel true, since the
	 * comparison ignores case.
	 */
	public void execute() throws ControllerException, ICCException, IOException {
		Long itemId = resolveItemId();
		boolean isOmniModel = false;
		// When omni features are disabled, the session model type is never read. isOmniModel stays
		// false and no MODEL_TYPE request attribute is set.
		if (!OmniConfigUtils.disableOmniFeatures()){
			String modelType = getModelType();
			// A null model type, or any value other than "v2", leaves the model on the standard
			// path.
			if ((modelType != null) && (modelType.equalsIgnoreCase("v2"))) {
				isOmniModel =true;
			}
		}
		// A missing op, or any value other than "save" or "reset", skips writing and only loads
		// the stored values.
		String op = request.getParameter("op");
		if (op != null) {
			if (op.equals("save")) {
				// With omni features enabled, the two-argument save runs even for standard models
				// and branches on isOmniModel. With them disabled, the no-argument variant runs;
				// it resolves the id itself and always writes the config cell HTML class.
				if (!OmniConfigUtils.disableOmniFeatures()){
					saveDisplayProps(itemId, isOmniModel);
				}else{
					saveDisplayProps();
				}
			} else if (op.equals("reset")) {
				resetDisplayProps();
			}
		}
		//resolve the html cell classes from the bean
		DisplayTabPropertiesBean stylesBean = new DisplayTabPropertiesBean();
		HashMap hm = stylesBean.getConfigCellHtmlMap();
		request.setAttribute("styles",hm);
		// Runs on every request, whether or not a save happened, so the attributes always reflect
		// what is stored after this request.
		setDisplayProps(itemId, isOmniModel);
		callJSP();
	}

	/**
	 * parentId takes precedence over entityId. An empty string means the root model group, whose
	 * id then stands in for the item id. For example, parentId "" resolves to the root's id, while
	 * "abc" raises ICCException with a fixed message.
	 */
	private Long resolveItemId() throws ICCException {
		String parentId = request.getParameter("parentId");
		if (parentId == null)
		    parentId = request.getParameter("entityId");

		if (parentId.length() == 0) {
			IBizModelGroup root = getRootModelGroup();
			parentId = root.getId().toString();
		}

		// Set before parsing, so the attribute already holds the raw string when parsing fails.
		request.setAttribute(VM_PARENT_ID, parentId);

		Long itemId = null;
		try {
			itemId = new Long(parentId);
		} catch (NumberFormatException e) {
			throw new ICCException("parentId NumberFormatException");
		}
		return itemId;	
	}
	/**
	 * Returns null when the session holds no model version. The value is copied onto the request
	 * only when it is a String.
	 */
	private String getModelType() throws ICCException {
		Object o = session.getAttribute(MODEL_TYPE);
		if ((o != null) && (o instanceof String)){
			request.setAttribute(MODEL_TYPE, o);
		}
		return (String)o;
	}

	/**
	 * For each property, getUIPropertyId finds the definition under the root, or creates it, and
	 * getUIPropValue reads this item's value, or "" when none is stored. Displaying can therefore
	 * create property definitions. Type 0 marks the numeric properties (price, lead time, column
	 * span, skip columns, row span) and 1 the string ones. The localized flag only matters when a
	 * definition is created.
	 */
	private void setDisplayProps(Long itemId, boolean isOmniModel) throws ControllerException, ICCException,
			IOException {
		String strValue = null;

		// Omni models get their control names, values and recommendation map from
		// OptionClassOmniControls. Standard models get names and JSP pages chosen by the store
		// front catalog org code.
		if (isOmniModel){
			request.setAttribute("omniControlNames", OptionClassOmniControls.getOmniControlNames());
			request.setAttribute("omniControlValues", OptionClassOmniControls.getOmniControlValues());
			request.setAttribute("omniControlRecommendationMap", OptionClassOmniControls.getOmniControlRecommendationMap());
		} else {
			String catalogOrgCode = new StoreFrontCatalogOrg().getStoreFrontCatalogOrgCode();
			request.setAttribute("controlNames", OptionClassControls.getControlNames(catalogOrgCode));
			request.setAttribute("controlPages", OptionClassControls.getControlJspPages(catalogOrgCode));
		}

		// The keys and property names below must match those written by the save methods, or a
		// saved value will not reappear on the form.
		strValue = getUIPropValue(getUIPropertyId("UI: CONSTANT GUIDING TEXT", true, 1), itemId);
		request.setAttribute("ConstantGuidingText", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: PRE PICK GUIDING TEXT", true, 1), itemId);
		request.setAttribute("PreGuidingText", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: POST PICK GUIDING TEXT", true, 1), itemId);
		request.setAttribute("PostGuidingText", strValue);
		// Reassembled from up to six numbered chunk properties rather than read from a single
		// property.
		strValue = getHelpMeDecideString(itemId);
		request.setAttribute("HelpMeDecideText", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: HELP URL", false, 1), itemId);
		// getUIPropValue returns "" rather than null, so trim() always has a string. Help URL and
		// icon graphic are the only values trimmed before display.
		request.setAttribute("HelpUrl", strValue.trim());
		strValue = getUIPropValue(getUIPropertyId("UI: ICON GRAPHIC", false, 1), itemId);
		request.setAttribute("IconGraphic", strValue.trim());
		strValue = getUIPropValue(getUIPropertyId("UI: AUTOMATIC POST", false, 1), itemId);
		request.setAttribute("AutoPost", strValue);
		// Both branches read "UI: CONTROL" into the same key. Only the omni branch also reads the
		// control recommendation.
		if (isOmniModel){
			strValue = getUIPropValue(getUIPropertyId("UI: CONTROL", false, 1), itemId);
			request.setAttribute("Control", strValue);
			strValue = getUIPropValue(getUIPropertyId("UI: CONTROL RECOMMENDATION", false, 1), itemId);
			request.setAttribute("ControlRecommendation", strValue);
		} else {
			strValue = getUIPropValue(getUIPropertyId("UI: CONTROL", false, 1), itemId);
			request.setAttribute("Control", strValue);
		}
		strValue = getUIPropValue(getUIPropertyId("UI: OPTION CLASS VIEW", false, 1), itemId);
		request.setAttribute("OCView", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: POPUP-QTY ALLOWED VALUES", false, 1), itemId);
		request.setAttribute("PQValuesAllowed", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: PRICING STYLE", false, 1), itemId);
		request.setAttribute("PricingStyle", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: PRICE", false, 0), itemId);
		request.setAttribute("Price", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: LEAD TIME", false, 0), itemId);
		request.setAttribute("LeadTime", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: IGNORE IN QUOTE", false, 1), itemId);
		request.setAttribute("IgnoreInQuote", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: REQUIRED", false, 1), itemId);
		request.setAttribute("OCRequired", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: DEFAULT SELECTION", false, 1), itemId);
		request.setAttribute("DefaultSelection", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: PREVENT SELECTION", false, 1), itemId);
		request.setAttribute("PreventSelection", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: COLUMN SPAN", false, 0), itemId);
		request.setAttribute("ColumnSpan", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: SKIP COLUMNS", false, 0), itemId);
		request.setAttribute("SkipColumns", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: END ROW", false, 1), itemId);
		request.setAttribute("EndRow", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: ROW SPAN", false, 0), itemId);
		request.setAttribute("RowSpan", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: SUPPRESS NAME DISPLAY", false, 1), itemId);
		request.setAttribute("SuppressNameDisplay", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: SHOW ITEM IMAGES", false, 1), itemId);
		request.setAttribute("ShowItemImages", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: COLUMN HEADINGS", false, 1), itemId);
		request.setAttribute("ColumnHeadings", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: COLUMN PROPERTIES", false, 1), itemId);
		request.setAttribute("ColumnProperties", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: COLUMN ALIGNMENT", false, 1), itemId);
		request.setAttribute("ColumnAlignment", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: SUPPRESS NONE SELECTION", false, 1), itemId);
		request.setAttribute("HideNoneSelection", strValue);
		strValue = getUIPropValue(getUIPropertyId("UI: ALIGNMENT", false, 1), itemId);
		request.setAttribute(UI_ALIGNMENT, strValue);
		
		if (!isOmniModel){	//html cell class will be not displayed for omni models	
			strValue = getUIPropValue(getUIPropertyId("UI: CONFIG CELL HTML CLASS", false, 1), itemId);
			request.setAttribute(UI_CONFIGCELLHTMLCLASS, strValue);
		}
		// Localized, like the three guiding texts and the help chunks, so its definition is
		// created as localizable when first used.
		strValue = getUIPropValue(getUIPropertyId("UI: ITEM DISPLAY NAME", true, 1), itemId);
		request.setAttribute(UI_ITEMDISPLAYNAME, strValue);
	}

	/**
	 * Uses three field patterns. A text field stores a non-empty value and removes the record when
	 * the parameter is null or empty. A checkbox stores "yes" or "no" on every save, so its record
	 * is never removed. Help text is split into chunks. Each write persists at once, so an
	 * ICCException partway through leaves the earlier fields already saved.
	 */
	private void saveDisplayProps(Long itemId, boolean isOmniModel) throws ICCException {
		String strValue = null;

		// An empty text box submits "", which removes the stored value just as a missing parameter
		// does.
		strValue = request.getParameter("constant_text");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: CONSTANT GUIDING TEXT", true, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: CONSTANT GUIDING TEXT", true, 1), itemId, strValue);
		}

		strValue = request.getParameter("prepick_text");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: PRE PICK GUIDING TEXT", true, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: PRE PICK GUIDING TEXT", true, 1), itemId, strValue);
		}

		strValue = request.getParameter("postpick_text");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: POST PICK GUIDING TEXT", true, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: POST PICK GUIDING TEXT", true, 1), itemId, strValue);
		}
		strValue = request.getParameter("help_url");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: HELP URL", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: HELP URL", false, 1), itemId, strValue);
		}
		// Passed through unchecked: null or empty clears the stored chunks and writes no new text.
		strValue = request.getParameter("help_me_decide");
		setHelpMeDecideString(itemId, strValue);
		strValue = request.getParameter("icon_graphic");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: ICON GRAPHIC", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: ICON GRAPHIC", false, 1), itemId, strValue);
		}
		strValue = request.getParameter("autopost");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: AUTOMATIC POST", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: AUTOMATIC POST", false, 1), itemId, strValue);
		}
		// Omni models also write the control recommendation. Standard models leave any stored
		// recommendation untouched.
		if (isOmniModel) {
			strValue = request.getParameter("uicontrol");
			if (strValue != null && strValue.length() != 0) {
				setUIPropValue(getUIPropertyId("UI: CONTROL", false, 1), itemId, strValue);
			} else {
				removeUIPropValue(getUIPropertyId("UI: CONTROL", false, 1), itemId, strValue);
			}

			strValue = request.getParameter("uicontrolrec");
			if (strValue != null && strValue.length() != 0) {
				setUIPropValue(getUIPropertyId("UI: CONTROL RECOMMENDATION", false, 1), itemId, strValue);
			} else {
				removeUIPropValue(getUIPropertyId("UI: CONTROL RECOMMENDATION", false, 1), itemId, strValue);
			}
		} else {
			strValue = request.getParameter("uicontrol");
			if (strValue != null && strValue.length() != 0) {
				setUIPropValue(getUIPropertyId("UI: CONTROL", false, 1), itemId, strValue);
			} else {
				removeUIPropValue(getUIPropertyId("UI: CONTROL", false, 1), itemId, strValue);
			}		
		}

		strValue = request.getParameter("ocview");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: OPTION CLASS VIEW", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: OPTION CLASS VIEW", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("qty_values");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: POPUP-QTY ALLOWED VALUES", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: POPUP-QTY ALLOWED VALUES", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("pricing_style");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: PRICING STYLE", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: PRICING STYLE", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("price");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: PRICE", false, 0), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: PRICE", false, 0), itemId, strValue);
		}

		strValue = request.getParameter("leadtime");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: LEAD TIME", false, 0), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: LEAD TIME", false, 0), itemId, strValue);
		}

		// A checkbox that is left unchecked is not submitted, so the null parameter stores "no".
		// Any value other than "on", compared ignoring case, also stores "no".
		strValue = request.getParameter("ignore");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: IGNORE IN QUOTE", false, 1), itemId, new String(
			"yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: IGNORE IN QUOTE", false, 1), itemId, new String(
			"no"));
		}

		strValue = request.getParameter("required");
		// Unlike the other checkboxes, "required" stores "true" or "false" rather than "yes" or
		// "no".
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: REQUIRED", false, 1), itemId, new String(
			"true"));
		} else {
			setUIPropValue(getUIPropertyId("UI: REQUIRED", false, 1), itemId, new String(
			"false"));
		}

		strValue = request.getParameter("default_selection");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: DEFAULT SELECTION", false, 1), itemId, new String(
			"yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: DEFAULT SELECTION", false, 1), itemId, new String(
			"no"));
		}

		// Prevent selection is handled as free text, not as a checkbox. It is stored as submitted
		// and removed when empty.
		strValue = request.getParameter("prevent_selection");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: PREVENT SELECTION", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: PREVENT SELECTION", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("column_span");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: COLUMN SPAN", false, 0), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: COLUMN SPAN", false, 0), itemId, strValue);
		}

		strValue = request.getParameter("skip_columns");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: SKIP COLUMNS", false, 0), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: SKIP COLUMNS", false, 0), itemId, strValue);
		}

		strValue = request.getParameter("end_row");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: END ROW", false, 1), itemId, new String(
			"yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: END ROW", false, 1), itemId, new String(
			"no"));
		}

		strValue = request.getParameter("row_span");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: ROW SPAN", false, 0), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: ROW SPAN", false, 0), itemId, strValue);
		}

		// The parameter names spelled "supress_..." here and below must match the form's field
		// names exactly.
		strValue = request.getParameter("supress_named_display");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: SUPPRESS NAME DISPLAY", false, 1), itemId,
					new String("yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: SUPPRESS NAME DISPLAY", false, 1), itemId,
					new String("no"));
		}

		strValue = request.getParameter("show_item_images");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: SHOW ITEM IMAGES", false, 1), itemId, new String(
			"yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: SHOW ITEM IMAGES", false, 1), itemId, new String(
			"no"));
		}

		strValue = request.getParameter("column_headings");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: COLUMN HEADINGS", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: COLUMN HEADINGS", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("column_properties");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: COLUMN PROPERTIES", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: COLUMN PROPERTIES", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("column_alignment");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: COLUMN ALIGNMENT", false, 1), itemId,
					strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: COLUMN ALIGNMENT", false, 1), itemId,
					strValue);
		}

		strValue = request.getParameter("supress_none_selected");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: SUPPRESS NONE SELECTION", false, 1), itemId,
					new String("yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: SUPPRESS NONE SELECTION", false, 1), itemId,
					new String("no"));
		}
		//save Alignment
		strValue = request.getParameter("alignment");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: ALIGNMENT", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: ALIGNMENT", false, 1), itemId, strValue);
		}
		// An HTML cell class stored earlier for the item stays as it was, because this branch is
		// skipped for omni models.
		if (!isOmniModel){	//Html Cell Class is not processed for Omni Models
			strValue = request.getParameter("config_cell_html");
			if (strValue != null && strValue.length() != 0) {
				setUIPropValue(getUIPropertyId("UI: CONFIG CELL HTML CLASS", false, 1), itemId, strValue);
			} else {
				removeUIPropValue(getUIPropertyId("UI: CONFIG CELL HTML CLASS", false, 1), itemId, strValue);
			}
		}
		//save item display name
		strValue = request.getParameter("itemdisplayname");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: ITEM DISPLAY NAME", true, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: ITEM DISPLAY NAME", true, 1), itemId, strValue);
		}
		
	}
	
	/**
	 * Follows the standard-model path of the two-argument save. It resolves the item id itself
	 * with the same parentId, entityId and root fallback, but does not set VM_PARENT_ID. It writes
	 * the control without any recommendation and always writes the config cell HTML class.
	 */
	private void saveDisplayProps() throws ICCException {
		String parentId = request.getParameter("parentId");
		if (parentId == null)
		    parentId = request.getParameter("entityId");
		
		// An empty id means the root model group, as in resolveItemId.
		if (parentId.length() == 0) {
			IBizModelGroup root = getRootModelGroup();
			parentId = root.getId().toString();
		}
		Long itemId = null;
		try {
			itemId = new Long(parentId);
		} catch (NumberFormatException e) {
			throw new ICCException("parentId NumberFormatException");
		}
		
		String strValue = null;

		// From here on, each field is handled exactly as in the two-argument save, so a change to
		// one field's handling has to be made in both methods.
		strValue = request.getParameter("constant_text");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: CONSTANT GUIDING TEXT", true, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: CONSTANT GUIDING TEXT", true, 1), itemId, strValue);
		}

		strValue = request.getParameter("prepick_text");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: PRE PICK GUIDING TEXT", true, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: PRE PICK GUIDING TEXT", true, 1), itemId, strValue);
		}

		strValue = request.getParameter("postpick_text");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: POST PICK GUIDING TEXT", true, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: POST PICK GUIDING TEXT", true, 1), itemId, strValue);
		}
		strValue = request.getParameter("help_url");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: HELP URL", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: HELP URL", false, 1), itemId, strValue);
		}
		strValue = request.getParameter("help_me_decide");
		setHelpMeDecideString(itemId, strValue);
		strValue = request.getParameter("icon_graphic");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: ICON GRAPHIC", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: ICON GRAPHIC", false, 1), itemId, strValue);
		}
		strValue = request.getParameter("autopost");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: AUTOMATIC POST", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: AUTOMATIC POST", false, 1), itemId, strValue);
		}
		strValue = request.getParameter("uicontrol");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: CONTROL", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: CONTROL", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("ocview");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: OPTION CLASS VIEW", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: OPTION CLASS VIEW", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("qty_values");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: POPUP-QTY ALLOWED VALUES", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: POPUP-QTY ALLOWED VALUES", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("pricing_style");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: PRICING STYLE", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: PRICING STYLE", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("price");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: PRICE", false, 0), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: PRICE", false, 0), itemId, strValue);
		}

		strValue = request.getParameter("leadtime");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: LEAD TIME", false, 0), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: LEAD TIME", false, 0), itemId, strValue);
		}

		strValue = request.getParameter("ignore");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: IGNORE IN QUOTE", false, 1), itemId, new String(
			"yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: IGNORE IN QUOTE", false, 1), itemId, new String(
			"no"));
		}

		strValue = request.getParameter("required");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: REQUIRED", false, 1), itemId, new String(
			"true"));
		} else {
			setUIPropValue(getUIPropertyId("UI: REQUIRED", false, 1), itemId, new String(
			"false"));
		}

		strValue = request.getParameter("default_selection");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: DEFAULT SELECTION", false, 1), itemId, new String(
			"yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: DEFAULT SELECTION", false, 1), itemId, new String(
			"no"));
		}

		strValue = request.getParameter("prevent_selection");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: PREVENT SELECTION", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: PREVENT SELECTION", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("column_span");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: COLUMN SPAN", false, 0), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: COLUMN SPAN", false, 0), itemId, strValue);
		}

		strValue = request.getParameter("skip_columns");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: SKIP COLUMNS", false, 0), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: SKIP COLUMNS", false, 0), itemId, strValue);
		}

		strValue = request.getParameter("end_row");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: END ROW", false, 1), itemId, new String(
			"yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: END ROW", false, 1), itemId, new String(
			"no"));
		}

		strValue = request.getParameter("row_span");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: ROW SPAN", false, 0), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: ROW SPAN", false, 0), itemId, strValue);
		}

		strValue = request.getParameter("supress_named_display");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: SUPPRESS NAME DISPLAY", false, 1), itemId,
					new String("yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: SUPPRESS NAME DISPLAY", false, 1), itemId,
					new String("no"));
		}

		strValue = request.getParameter("show_item_images");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: SHOW ITEM IMAGES", false, 1), itemId, new String(
			"yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: SHOW ITEM IMAGES", false, 1), itemId, new String(
			"no"));
		}

		strValue = request.getParameter("column_headings");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: COLUMN HEADINGS", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: COLUMN HEADINGS", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("column_properties");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: COLUMN PROPERTIES", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: COLUMN PROPERTIES", false, 1), itemId, strValue);
		}

		strValue = request.getParameter("column_alignment");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: COLUMN ALIGNMENT", false, 1), itemId,
					strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: COLUMN ALIGNMENT", false, 1), itemId,
					strValue);
		}

		strValue = request.getParameter("supress_none_selected");
		if (strValue != null && strValue.equalsIgnoreCase("on")) {
			setUIPropValue(getUIPropertyId("UI: SUPPRESS NONE SELECTION", false, 1), itemId,
					new String("yes"));
		} else {
			setUIPropValue(getUIPropertyId("UI: SUPPRESS NONE SELECTION", false, 1), itemId,
					new String("no"));
		}
		//save Alignment
		strValue = request.getParameter("alignment");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: ALIGNMENT", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: ALIGNMENT", false, 1), itemId, strValue);
		}
		// Written unconditionally here, because this variant has no omni branch.
		strValue = request.getParameter("config_cell_html");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: CONFIG CELL HTML CLASS", false, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: CONFIG CELL HTML CLASS", false, 1), itemId, strValue);
		}

		//save item display name
		strValue = request.getParameter("itemdisplayname");
		if (strValue != null && strValue.length() != 0) {
			setUIPropValue(getUIPropertyId("UI: ITEM DISPLAY NAME", true, 1), itemId, strValue);
		} else {
			removeUIPropValue(getUIPropertyId("UI: ITEM DISPLAY NAME", true, 1), itemId, strValue);
		}
		
	}

	
	/**
	 * First clears any previous text, then stores the new text 240 characters per property under
	 * "UI: HELP TEXT0", "UI: HELP TEXT1" and so on. Clearing writes "" rather than removing
	 * records, and setUIPropValue creates a record for any chunk that is missing.
	 */
	private void setHelpMeDecideString(Long itemId, String strValue)
	{
		// Null out the old values
		String emptyText = "";
		
		IBizPropValue pv = null;
		try
		{
			// Clearing runs only when chunk 0 has a record. Any ICCException while clearing is
			// swallowed, so the new text is still written.
			pv = getPropValRec(getUIPropertyId("UI: HELP TEXT0", true, 1), itemId);
			if (pv != null)
			{
				setUIPropValue(getUIPropertyId("UI: HELP TEXT0", true, 1), itemId, emptyText);
				setUIPropValue(getUIPropertyId("UI: HELP TEXT1", true, 1), itemId, emptyText);
				setUIPropValue(getUIPropertyId("UI: HELP TEXT2", true, 1), itemId, emptyText);
				setUIPropValue(getUIPropertyId("UI: HELP TEXT3", true, 1), itemId, emptyText);
				setUIPropValue(getUIPropertyId("UI: HELP TEXT4", true, 1), itemId, emptyText);
				setUIPropValue(getUIPropertyId("UI: HELP TEXT5", true, 1), itemId, emptyText);
			}
		}
		catch (ICCException e) { }

		
		// stored in chunks of 240 characters, one property per chunk
		if (strValue != null && strValue.length() != 0) {
			// Dividing by 240.0 makes the division floating point, so a partial last chunk still
			// counts. For example, 500 characters give ceil(2.083) = 3 chunks, where integer
			// division would give 2.
			int numChunks = (int)Math.ceil(strValue.length() / 240.0);
			int start = 0;
			for (int i = 0; i < numChunks; i++)
			{
				String propName = "UI: HELP TEXT" + i;
				// Clamps the last chunk to the string end. For 500 characters the ranges are
				// 0–240, 240–480 and 480–500.
				int end = (start + 240) > strValue.length() ? strValue.length() : (start + 240);
				String subValue = strValue.substring(start, end);
				start += 240;
				try
				{
					setUIPropValue(getUIPropertyId(propName, true, 1), itemId, subValue);
				}
				catch (ICCException ex)
				{
					// A failed chunk is logged and the loop goes on, so later chunks are still
					// written.
					log.error(ex.getMessage(), ex);
				}
			}
		}
	}
	
	/**
	 * Concatenates chunks 0 to 5 in order, so at most 6 × 240 = 1440 characters come back. A
	 * missing or cleared chunk contributes "". A chunk whose lookup throws ICCException is
	 * skipped, and the rest are still joined.
	 */
	private String getHelpMeDecideString(Long itemId)
	{
		String result = new String();
		for (int i = 0; i < 6; i++)
		{
			String propName = "UI: HELP TEXT" + i;
			String strValue = null;
			try {
				strValue = getUIPropValue(getUIPropertyId(propName, true, 1), itemId);
				if (strValue != null) {
					result += strValue;
				}					
			} catch (ICCException e) { }
		}
		return result;
	}
	
	private void resetDisplayProps() {
	}

	/**
	 * Type 0 looks the name up as a "number" property and type 1 as a "string" property under the
	 * root. When nothing is found, a new property is created with that name, type and localized
	 * flag, and its id is returned. An existing property keeps its own localized flag whatever
	 * bLocalized says.
	 */
	private Long getUIPropertyId(String name, boolean bLocalized, int type) throws ICCException {
		IBizModelGroup root = getRootModelGroup();
		IBizProperty uiProp = null;
		switch (type) {
			case 0:
				uiProp = (IBizProperty) root.findProperty(name, "number");
				break;
			case 1:
				uiProp = (IBizProperty) root.findProperty(name, "string");
				break;
		}
		if (uiProp == null) {
			// create() persists the new definition at once, so getId() below returns a real id and
			// later lookups find it instead of creating it again.
			uiProp = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
			uiProp.setName(name);
			uiProp.setParentId(root.getId());
			uiProp.setType(new Long(type));
			uiProp.setLocalizable(new Boolean(bLocalized));
			uiProp.create();
		}
		return uiProp.getId();
	}

	/**
	 * Deletes this item's value record for the property when one exists. When there is none,
	 * nothing happens.
	 */
	private void removeUIPropValue(Long propId, Long itemId, String value) throws ICCException {
		IBizPropValue pv = getPropValRec(propId, itemId);
		if (pv != null) {
			pv.remove();
		}
	}

	/**
	 * Whether the value goes through setLocalizedValue or setValue is decided by the property
	 * definition's localizable flag, not by the value record. A new record is built from the item
	 * id, the item's version id, the property id and that flag. update() then saves both new and
	 * existing records.
	 */
	private void setUIPropValue(Long propId, Long itemId, String value) throws ICCException {
		IBizPropValue pv = getPropValRec(propId, itemId);
		IBizProperty p = (IBizProperty)OMWrapper.getObject(IBizProperty.class, propId);
		Boolean localize = p.getLocalizable();
		if (pv == null) {
			IBizItem i = (IBizItem)OMWrapper.getObject(IBizItem.class, itemId);
			pv = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
			pv.setItemKey(itemId);
			// The version key comes from the item loaded by id, so a value cannot be created for
			// an id that has no IBizItem.
			pv.setVersionKey(i.getVersionId());
			pv.setPropertyKey(propId);
			pv.setLocalizable(localize);
		}

		if (localize)
			pv.setLocalizedValue(value);
		else {
			pv.setValue(value);
		}
		pv.update();
	}

	/**
	 * Reads through the value record's own localizable flag. A missing record or a null value
	 * becomes "", so callers never receive null.
	 */
	private String getUIPropValue(Long propId, Long itemId) throws ICCException {
		String result = null;
		IBizPropValue pv = getPropValRec(propId, itemId);
		if (pv != null) {
			if (pv.getLocalizable()) {
				result = pv.getLocalizedValue();
			} else {
				result = pv.getValue();
			}
		}		
		if (result == null)
			result = "";
		return result;
	}

	/**
	 * A blank IBizPropValue is obtained only to call findPropValue, which takes the item id before
	 * the property id. Callers treat a null result as "no value stored".
	 */
	private IBizPropValue getPropValRec(Long propId, Long itemId) throws ICCException {
		IBizPropValue pv = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
		pv = pv.findPropValue(itemId, propId);
		return pv;
	}
	
	/**
	 * The blank group is used only to reach getRootModelGroup. The result is cached in
	 * m_rootModelGroup, so later calls skip both lookups.
	 */
	private IBizModelGroup getRootModelGroup() throws ICCException {
		if (m_rootModelGroup == null) {
			m_rootModelGroup = (IBizModelGroup)OMWrapper.getObject(IBizModelGroup.class);
			m_rootModelGroup = m_rootModelGroup.getRootModelGroup();
		}
		return m_rootModelGroup;
	}
}
