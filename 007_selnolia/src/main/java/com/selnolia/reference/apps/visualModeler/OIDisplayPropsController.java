/*
 * Reads and writes the display settings of one item in a visual model, which are held as property
 * values on that item, and hands them to a page as request attributes. execute uses the op
 * parameter to decide whether to validate and save the submitted form first, then loads the
 * current values into the request and forwards. Each setting is a property under the cached root
 * model group, found or created by name and type code (0 number, 1 string, 3 date), and each value
 * is a record keyed by item and property. A leading "=" marks a value field as a formula: saving
 * strips it and sets a flag, and loading puts it back. Help text is stored split across numbered
 * properties, and dates are stored as epoch milliseconds.
 */
package com.selnolia.reference.apps.visualModeler;

import com.selnolia.api.i18nbase.FileNameUtil;
import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizModelTab;
import com.selnolia.api.apps.visualModeler.IBizModelTabList;
import com.selnolia.api.apps.visualModeler.IBizPropValue;
import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.visualModeler.util.VMConstants;
import com.selnolia.dcm.caf.controller.ForwardController;
import com.selnolia.dcm.core.ControllerException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Display properties
 */

public class OIDisplayPropsController extends ForwardController {
	
    private static final Logger log = Logger.getLogger(OIDisplayPropsController.class);
    
    /**
     * Request attribute holding the item id resolved from parentId or entityId, or taken from the
     * root group.
     */
    public static final String VM_PARENT_ID = "VMParentId";

    public static final String UI_DISABLED = "disabledItem";
    public static final String UI_PRICE = "Price";
    public static final String UI_LEADTIME = "LeadTime";
    public static final String UI_IGNOREINQUOTE = "IgnoreInQuote";
    public static final String UI_DEFAULTSELECTION = "DefaultSelection";
    public static final String UI_UEV_TYPE = "UEVType";
    public static final String UI_UEV_PREFIX = "UEVPrefix";
    public static final String UI_UEV_POSTFIX = "UevPostfix";
    public static final String UI_UEV_ALLOWEDVALUES = "UEVAllowedValues";
    public static final String UI_CONTROL = "Control";
    public static final String UI_ITEMIMAGE = "Image";
    public static final String UI_DISPLAYRESULTS = "Additional Description";
    public static final String UI_UEV_STRING = "String";    
    public static final String UI_UEV_NUMERIC = "Numeric";
    public static final String UI_UEV_INTEGER = "Integer";
    public static final String UI_UEV_DATE = "Date";
    public static final String UI_UEV_NONSELECTION = "nonselection";
    public static final String UI_UEV_ASSIGNMENTPROP = "assignmentprop";
    /**
     * Set to "false" on each request by execute, and to "true" when the assignment property check
     * fails.
     */
    public static final String PROP_ERR = "properror";
    public static final String CONFIG_SUBMODELNAME = "configsubmodelname";
    public static final String CONFIG_SUBMODELRETURN = "config_submodelreturn";
    public static final String CONFIG_VALIDATESUBMODEL = "config_validatesubmodel";
    public static final String UI_HELP_TEXT = "HelpMeDecideText";
    public static final String UI_SUMMARY_SECTION = "summarySection";
    public static final String UI_SECTION_LIST = "sectionList";
    public static final String UI_RECOMMEND = "recommendItem";
    
    // Root Model Group
    private IBizModelGroup                  m_rootModelGroup;
    
    /**
     * The save runs before setDisplayProps, so the page shows the values just stored. An
     * assignment property that is no property of the value type in scope saves nothing and sets
     * properror.
     */
    public void execute() throws ControllerException, ICCException, IOException
    {
        // Stays false unless checkAssignedProperty approves the submitted assignment property.
        boolean exec_flg = false;
        String op = request.getParameter("op");
        // This default applies to every request, so the page sees no error unless the save branch
        // below overrides it.
        request.setAttribute(PROP_ERR, "false");

        if(op != null)  {
            if(op.equals("save")) {
                exec_flg = checkAssignedProperty();
                if (exec_flg) {
                    saveDisplayProps();
                } else {
                    request.setAttribute(PROP_ERR, "true");
                }
            } else if(op.equals("reset")) {
                resetDisplayProps();
            }
        }

        // Runs for every op, including none, so the page shows values read back from the stored
        // records, including any just saved.
        setDisplayProps();
        callJSP();
    }

    private void setDisplayProps() throws ControllerException, ICCException, IOException	{

        // The item id comes from parentId, falling back to entityId, and an empty string means the
        // root model group itself. saveDisplayProps and checkAssignedProperty resolve it the same
        // way, so the three must stay in step.
        String parentId = request.getParameter("parentId");
        if (parentId == null) {
            parentId = request.getParameter("entityId");

        }
        if (parentId.length() == 0) {
            IBizModelGroup root = getRootModelGroup();
            parentId = root.getId().toString();
        }
        request.setAttribute(VM_PARENT_ID, parentId);

        String strValue = null;

        Long itemId;
        try {
            // A non-numeric id is reported as an ICCException instead of a NumberFormatException.
            itemId = new Long(parentId);
        } catch (NumberFormatException e) {
            throw new ICCException("parentId NumberFormatException");
        }
        
        IBizItem theItem = (IBizItem)OMWrapper.getObject(IBizItem.class, itemId);
        
        if (theItem != null) {
            // The control setting is read from the item's parent, not from the item itself. When
            // no item is found, the attribute is an empty string.
            strValue = getUIPropValue(getUIPropertyId("UI: CONTROL", false, 1), theItem.getParentId());
            request.setAttribute(UI_CONTROL, strValue);
        } else {
            request.setAttribute(UI_CONTROL, new String(""));
        }
        
        strValue = getUIPropValue(getUIPropertyId("UI: ITEM DISABLED", false, 1), itemId);
        request.setAttribute(UI_DISABLED, strValue);

        strValue = getUIPropValue(getUIPropertyId("UI: PRICE", false, 0), itemId);
        request.setAttribute(UI_PRICE, strValue);

        strValue = getUIPropValue(getUIPropertyId("UI: LEAD TIME", false, 0), itemId);
        request.setAttribute(UI_LEADTIME, strValue);

        strValue = getUIPropValue(getUIPropertyId("UI: IGNORE IN QUOTE", false, 1), itemId);
        request.setAttribute(UI_IGNOREINQUOTE, strValue);

        strValue = getUIPropValue(getUIPropertyId("UI: DEFAULT SELECTION", false, 1), itemId);
        request.setAttribute(UI_DEFAULTSELECTION, strValue);

        strValue = getUIPropValue(getUIPropertyId("UI: SUPPRESS UEV NONE VALUE", false, 1), itemId);
        request.setAttribute(UI_UEV_NONSELECTION, strValue);

        strValue = getUIPropValue(getUIPropertyId("UI: UEV TYPE", false, 1), itemId);
        
        // getUIPropValue returns an empty string rather than null when no record exists, so an
        // item with no saved type falls back to the first entry of VMConstants.UI_UEV_TYPE_TEXT.
        if(strValue==null || strValue.length()==0) {
            strValue = VMConstants.UI_UEV_TYPE_TEXT[0];
        }        
        request.setAttribute(UI_UEV_TYPE, strValue);
        // Only the value matching the type is filled, and the other three value attributes get
        // empty strings so the page shows no leftover field. Matching ignores case, and a type
        // that matches none of the four leaves all four attributes unset.
        if(strValue.equalsIgnoreCase("string")) {
            Long propId=getUIPropertyId("UI: UEV STRING VALUE", true, 1);
            IBizPropValue pv = getPropValRec(propId, itemId);
            strValue = getUIPropValue(propId, itemId);
            String isFormula="N";
            if (pv != null) {
                isFormula=pv.getIsFormula();
            }
            // Reverses the strip done by setUIPropValue: a value stored as A+B with formula flag Y
            // is shown as =A+B.
            if (isFormula.equalsIgnoreCase("Y")) {
                strValue="=".concat(strValue);
            }
            request.setAttribute(UI_UEV_STRING, strValue);
            request.setAttribute(UI_UEV_INTEGER, new String(""));
            request.setAttribute(UI_UEV_NUMERIC, new String(""));
            request.setAttribute(UI_UEV_DATE, new String(""));
        } else if(   strValue.equalsIgnoreCase("numeric")) {
            // Numeric and integer values use properties of type code 0, matched to "number".
            Long propId=getUIPropertyId("UI: UEV NUMERIC VALUE", false, 0);
            IBizPropValue pv = getPropValRec(propId, itemId);
            strValue=getUIPropValue(propId, itemId);
            String isFormula="N";
            if (pv != null) {
                isFormula=pv.getIsFormula();
            }
            if (isFormula.equalsIgnoreCase("Y")) {
                strValue="=".concat(strValue);
            }
            request.setAttribute(UI_UEV_STRING, new String(""));
            request.setAttribute(UI_UEV_INTEGER, new String(""));
            request.setAttribute(UI_UEV_DATE, new String(""));
            request.setAttribute(UI_UEV_NUMERIC, strValue);
        } else if ( strValue.equalsIgnoreCase("integer")) {
                Long propId=getUIPropertyId("UI: UEV INTEGER VALUE", false, 0);
                IBizPropValue pv = getPropValRec(propId, itemId);
                strValue=getUIPropValue(propId, itemId);
                String isFormula="N";
                if (pv != null) {
                    isFormula=pv.getIsFormula();
                }
                if (isFormula.equalsIgnoreCase("Y")) {
                    strValue="=".concat(strValue);
                }
                
                request.setAttribute(UI_UEV_STRING, new String(""));
                request.setAttribute(UI_UEV_INTEGER, strValue);
                request.setAttribute(UI_UEV_NUMERIC, new String(""));
                request.setAttribute(UI_UEV_DATE, new String(""));
        } else if ( strValue.equalsIgnoreCase("date")) {
            // Date values use a property of type code 3, matched to "date".
            Long propId=getUIPropertyId("UI: UEV DATE VALUE", false, 3);
            IBizPropValue pv = getPropValRec(propId, itemId);
            strValue=getUIPropValue(propId, itemId);
            String isFormula="N";
            if (pv != null) {
                isFormula=pv.getIsFormula();
            }
            
            // A plain date is stored as epoch milliseconds and shown in the locale's
            // four-digit-year pattern. If the stored text is not a number, the empty catch leaves
            // it as read.
            if (isFormula.equalsIgnoreCase("N")) {
                if (strValue!=null && strValue.length()>0) {
                    try {
                        String datePattern = SelnoliaI18N.getFourDigitYearLocaleDatePattern();
                        // SimpleDateFormat reads lowercase y as year and d as day of month, while
                        // uppercase D means day in year. So a pattern such as DD/MM/YYYY becomes
                        // dd/MM/yyyy.
                        datePattern = datePattern.replaceAll("Y", "y");
                        datePattern = datePattern.replaceAll("D", "d");
                        SimpleDateFormat  df = new SimpleDateFormat(datePattern);
                        long time = Long.parseLong(strValue);
                        Date dt = new Date(time);
                        strValue  = df.format(dt);
                    } catch (NumberFormatException nfe) {
                    }
                } else {
                  strValue="";
                }
            } else {
              // A formula date is shown with its = prefix and is not formatted.
              strValue="=".concat(strValue);
            }
            request.setAttribute(UI_UEV_STRING, new String(""));
            request.setAttribute(UI_UEV_INTEGER, new String(""));
            request.setAttribute(UI_UEV_NUMERIC, new String(""));
            request.setAttribute(UI_UEV_DATE, strValue);
        }
        
        strValue = getUIPropValue(getUIPropertyId("UI: UEV ALLOWED VALUES", false, 1), itemId);
        request.setAttribute(UI_UEV_ALLOWEDVALUES, strValue);

        strValue = getUIPropValue(getUIPropertyId("UI: UEV ASSIGNMENT PROPERTY", false, 1), itemId);
        request.setAttribute(UI_UEV_ASSIGNMENTPROP, strValue);

        strValue = getUIPropValue(getUIPropertyId("UI: ITEM IMAGE NAME", true, 1), itemId);
        request.setAttribute(UI_ITEMIMAGE, strValue);
        
        strValue = getUIPropValue(getUIPropertyId("UI: RECOMMEND", false, 1), itemId);
        request.setAttribute(UI_RECOMMEND, strValue);
        
        // The list of available sections comes from the root model item, while the saved choice
        // below is read from this item.
        ArrayList sections = (theItem != null) ? getSummarySections(theItem) : new ArrayList();
        request.setAttribute(UI_SECTION_LIST, sections);
        
        strValue = getUIPropValue(getUIPropertyId("UI: SUMMARY SECTIONS", true, 1), itemId);
        request.setAttribute(UI_SUMMARY_SECTION, strValue);
        
        // Joins the stored help text chunks back into one string.
        strValue = getHelpMeDecideString(itemId);
        request.setAttribute(UI_HELP_TEXT, strValue);
        
        strValue = getUIPropValue(getUIPropertyId("UI: UEV PREFIX", true, 1), itemId);
        request.setAttribute(UI_UEV_PREFIX, strValue);
        
        strValue = getUIPropValue(getUIPropertyId("UI: UEV POSTFIX", true, 1), itemId);
        request.setAttribute(UI_UEV_POSTFIX, strValue);

        strValue = getUIPropValue(getUIPropertyId("CONFIG: SUBMODEL NAME", true, 1), itemId);
        String strDecodedValue = null;
        try {
            // On save, each /-separated segment of the submodel name is encoded, and decoding the
            // whole string here undoes that. If decoding throws NumberFormatException, the raw
            // stored text is shown.
            strDecodedValue = FileNameUtil.decodeFileName(strValue);
        } catch (NumberFormatException ex) {
            strDecodedValue=strValue;
        }
        request.setAttribute(CONFIG_SUBMODELNAME, strDecodedValue);

        strValue = getUIPropValue(getUIPropertyId("CONFIG: SUBMODEL RETURN", true, 1), itemId);
        request.setAttribute(CONFIG_SUBMODELRETURN, strValue);

        strValue = getUIPropValue(getUIPropertyId("CONFIG: VALIDATE SUBMODEL", true, 1), itemId);
        request.setAttribute(CONFIG_VALIDATESUBMODEL, strValue);
    }
    
    /* The help text is split into chunks of 240 characters, each stored in its own HELP TEXT property */
    private void setHelpMeDecideString(Long itemId, String strValue) {
        // Get HELP TEXT0, If this exists, clear HELP TEXT0 to HELP TEXT5
        // If these don't exist continue
        String emptyText = "";
        IBizPropValue pv = null;

        try {
            // All six chunks are blanked only when chunk 0 has a record. Because setUIPropValue
            // creates any missing record, all six records exist afterwards. An ICCException during
            // clearing is swallowed, and the new text is still written.
            pv = getPropValRec(getUIPropertyId("UI: HELP TEXT0", true, 1), itemId);
            if (pv != null) {
                // Clear HELP TEXT0 - HELP TEXT5
                setUIPropValue(getUIPropertyId("UI: HELP TEXT0", true, 1), itemId, emptyText);
                setUIPropValue(getUIPropertyId("UI: HELP TEXT1", true, 1), itemId, emptyText);
                setUIPropValue(getUIPropertyId("UI: HELP TEXT2", true, 1), itemId, emptyText);
                setUIPropValue(getUIPropertyId("UI: HELP TEXT3", true, 1), itemId, emptyText);
                setUIPropValue(getUIPropertyId("UI: HELP TEXT4", true, 1), itemId, emptyText);
                setUIPropValue(getUIPropertyId("UI: HELP TEXT5", true, 1), itemId, emptyText);
            }
        } catch (ICCException e) {

        }

        
        // Nothing more to store for a blank or null string
        if (strValue == null || strValue.length() == 0) {
            return;
        }

        // For 500 characters, ceil(500/240) = 3 chunks (0-240, 240-480, 480-500), written to HELP
        // TEXT0, HELP TEXT1 and HELP TEXT2. Chunks left over from a longer earlier text were
        // blanked above.
        int numChunks = (int) Math.ceil((double) strValue.length() / 240.0);
        int start = 0;

        for (int i = 0; i < numChunks; i++) {
            String propName = "UI: HELP TEXT" + i;
            // The last chunk ends at the string's length, so substring never reads past the end.
            int end = (start + 240) > strValue.length() ? strValue.length() : start + 240;
            String subValue = strValue.substring(start, end);
            start += 240;  
            try {
                setUIPropValue(getUIPropertyId(propName, true, 1), itemId, subValue);
            } catch (ICCException ex) {
                // A failed chunk is logged and the loop goes on, so later chunks are still
                // written.
                log.error(ex.getMessage(), ex);
            }
        }
    }
    
    private String getHelpMeDecideString(Long itemId) {
        String result = new String();

        // Reads HELP TEXT0 to HELP TEXT5 in order and concatenates them, so up to 1440 characters
        // come back, and a chunk that throws is skipped. Because getUIPropertyId creates missing
        // properties, this read can also create them.
        for (int i = 0; i < 6; i++) {
            String propName = "UI: HELP TEXT" + i;
            String strValue = null;
            try {
                strValue = getUIPropValue(getUIPropertyId(propName, true, 1), itemId);
                if (strValue != null) {
                    result += strValue;
                }
            } catch (ICCException e) {
                //continue
            }            
        }

        return result;
    }

    /**
     * Sections come from the root model item's UI: SUMMARY SECTIONS value, split on ";", when that
     * value is non-empty. Otherwise they are the names of the root item's model tabs, in tab
     * order. An ICCException, or the lack of a tab list, returns the list built so far.
     */
    private ArrayList getSummarySections(IBizItem curItem) {
        ArrayList result = new ArrayList();
        
        IBizItem rootItem = null;
        
        try {
            rootItem = (IBizItem) curItem.getRootModelItem();
            IBizPropValue summaryProp = rootItem.getPropValue("UI: SUMMARY SECTIONS");
            String value = null;
            if (summaryProp != null) {
                value = summaryProp.getLocalizedValue();
            }
            
            if (value != null && value.length() > 0) {
                // StringTokenizer drops empty tokens, so "A;;B;" gives [A, B].
                StringTokenizer st = new StringTokenizer(value, ";");
                while (st.hasMoreTokens()) {
                    result.add(st.nextToken());
                }
                
                return result;
            }
            
            IBizModelTabList tabList = 
                (IBizModelTabList) OMWrapper.getObject(IBizModelTabList.class, rootItem.getItemId());
            if (tabList != null) {
                ArrayList tabs = tabList.getModelTabList();
                
                for (int i = 0; i < tabs.size(); i++) {
                    IBizModelTab aTab = (IBizModelTab) tabs.get(i);
                    result.add(aTab.getTabName());
                }
                
                return result;
            }
        } catch (ICCException e) {
            // Just return blank
        }
        
        return result; 
    }
    
    /**
     * Saves one form field. When the field is missing or empty, the record is removed if
     * removeValue is true, and def is written otherwise. isLocalized and dataType take effect only
     * when the property has to be created.
     */
    private void handleProp(String parmName, String propName, boolean removeValue, boolean isLocalized, int dataType, Long itemId, String def)
                throws ICCException {
                    
        String strValue = request.getParameter(parmName);
        
        
        if (parmName.equalsIgnoreCase("config_submodelname") && strValue != null && strValue != "") {
            
           String tmp = strValue;
            // Each /-separated segment is encoded and the segments are rejoined with /. Empty
            // segments are dropped, so a//b/ is stored as encode(a)/encode(b), and input made only
            // of slashes ends up empty and falls into the empty case below.
            StringTokenizer st = new StringTokenizer(tmp, "/");
            strValue = "";
            if (st.hasMoreTokens()) {
                while (st.hasMoreTokens()) {
                    strValue += FileNameUtil.encodeFileName(st.nextToken()) + "/";
                }
                // Drops the slash appended after the last segment.
                strValue = strValue.substring(0, strValue.length() - 1);
            }
        }               
        
        //Converting date value to utc value.
        if (parmName.equalsIgnoreCase("t_date") && strValue != null && strValue != "" && !strValue.startsWith("=")) {
            // A date typed in the locale pattern is saved as epoch milliseconds. Text that does
            // not parse becomes null, and since t_date is saved with removeValue true, the stored
            // date is then removed. A value starting with = is left as a formula.
            String datePattern = SelnoliaI18N.getFourDigitYearLocaleDatePattern();
            datePattern = datePattern.replaceAll("Y", "y");
            datePattern = datePattern.replaceAll("D", "d"); 
            SimpleDateFormat  df = new SimpleDateFormat(datePattern);
            try {
                Date dt = df.parse(strValue);
                strValue = Long.toString(dt.getTime());
            } catch (ParseException pe) {
                strValue = null;
            }
        }

        // Looked up before the empty check, so the property is created even when nothing is saved.
        Long propertyId = getUIPropertyId(propName, isLocalized, dataType);

        if (strValue == null || strValue.length() == 0) {
            if (removeValue) {
                removeUIPropValue(propertyId, itemId, strValue);
            } else {
                setUIPropValue(propertyId, itemId, def);
            }

        } else {
            setUIPropValue(propertyId, itemId, strValue);
        }		
    }

    public boolean checkAssignedProperty() throws ICCException
    {
        // Returns true when the submitted assignment property is blank, or when it names a
        // property in the item's scope whose type code matches the submitted value type (string 1,
        // numeric or integer 0, date 3). Any exception in the check, such as a missing parameter
        // or item, is logged and also returns true, so only a completed lookup with no match
        // blocks the save.
        boolean prop_flg = false;
        String parentId = request.getParameter("parentId");

        if (parentId == null) {
            parentId = request.getParameter("entityId");

        }
        if (parentId.length() == 0) {
            IBizModelGroup root = getRootModelGroup();
            parentId = root.getId().toString();
        }
        
        Long itemId;
        try {
            itemId = new Long(parentId);
        } catch (NumberFormatException ne) {
            throw new ICCException("parentId NumberFormatException");
        }

        String aprop =null;
        
        // A blank assignment property needs no validation, so prop_flg is set to true without looking up the properties.
        try {
            aprop = request.getParameter("uev_assignmentprop");
            aprop = aprop.trim();
            if (aprop.equals("") || aprop==null) {
              prop_flg=true;
              return prop_flg;
            }
        
            String value_typ = request.getParameter("uev_type");
            IBizItem item = null;
            item =(IBizItem) OMWrapper.getObject(IBizItem.class, itemId);        
            
            Long typ = null;    	        
            if (value_typ.equals("string")) {
                typ = new Long("1");
            } else  if (value_typ.equals("numeric") || value_typ.equals("integer") ) {
                typ = new Long("0");
            }   else  if (value_typ.equals("date")) {
                typ = new Long("3");
            }    

            ArrayList props = item.getPropertiesInScope();

            for (Iterator i = props.iterator(); i.hasNext();) {
                IBizProperty p = (IBizProperty) i.next();
                // Names match ignoring case, and the first match ends the search.
                if (p.getName().equalsIgnoreCase(aprop) && p.getType().equals(typ)) { 
                   prop_flg = true;
                   break;
                }
            }
        } catch (Exception ee) {               
            log.error("Error validating uev assignment property "+aprop);           
            ee.printStackTrace();
            prop_flg = true;
        }
        return prop_flg;
    }            

    private void saveDisplayProps() throws ICCException {
        // Writes each form field through handleProp in a fixed order and the help text through
        // setHelpMeDecideString. It then writes only the value field named by uev_type, while
        // t_string is saved for every type.
        String parentId = request.getParameter("parentId");

        if (parentId == null) {
            parentId = request.getParameter("entityId");

        }

        if (parentId.length() == 0) {
            IBizModelGroup root = getRootModelGroup();
            parentId = root.getId().toString();
        }

        Long itemId;
        try {
            itemId = new Long(parentId);
        } catch (NumberFormatException e) {
            throw new ICCException("parentId NumberFormatException");
        }
        
        String value_typ = request.getParameter("uev_type");

        // Flag fields left empty are saved as "no" rather than removed, whereas fields with
        // removeValue true lose their record instead.
        handleProp("disabledItem", "UI: ITEM DISABLED", false, false, 1, itemId, "no");
        handleProp("price", "UI: PRICE", true, false, 0, itemId, null);
        handleProp("leadtime", "UI: LEAD TIME", true, false, 0, itemId, null);
        handleProp("ignore", "UI: IGNORE IN QUOTE", false, false, 1, itemId, "no");
        handleProp("recommend", "UI: RECOMMEND", false, false, 1, itemId, "no");
        handleProp("default_selection", "UI: DEFAULT SELECTION", false, false, 1, itemId, "no");
        handleProp("uev_nonselection", "UI: SUPPRESS UEV NONE VALUE", false, false, 1, itemId, "no");
        handleProp("uev_type", "UI: UEV TYPE", true, false, 1, itemId, null);
        handleProp("uev_allowedvalues", "UI: UEV ALLOWED VALUES", true, false, 1, itemId, null); 
        handleProp("uev_assignmentprop", "UI: UEV ASSIGNMENT PROPERTY", true, false, 1, itemId, null); 
        handleProp("item_image", "UI: ITEM IMAGE NAME", true, true, 1, itemId, null);
        handleProp("t_string", "UI: UEV STRING VALUE", true, true, 1, itemId, null);
        handleProp("uev_prefix", "UI: UEV PREFIX", true, true, 1, itemId, null); 
        handleProp("uev_postfix", "UI: UEV POSTFIX", true, true, 1, itemId, null);
        String strValue = request.getParameter("help_me_decide");
        setHelpMeDecideString(itemId, strValue);
        handleProp("summary_section", "UI: SUMMARY SECTIONS", true, true, 1, itemId, null);
        handleProp("config_submodelname", "CONFIG: SUBMODEL NAME", true, true, 1, itemId, null);
        handleProp("config_submodelreturn", "CONFIG: SUBMODEL RETURN", true, true, 1, itemId, null);
        handleProp("config_validatesubmodel", "CONFIG: VALIDATE SUBMODEL", true, true, 1, itemId, null);
        
        // Exact, case-sensitive type names choose which typed value field is written.
        if (value_typ.equals("numeric")) {        
            handleProp("t_numeric", "UI: UEV NUMERIC VALUE", true, false, 0, itemId, null);
        } else if (value_typ.equals("integer")) {
            handleProp("t_integer", "UI: UEV INTEGER VALUE", true, false, 0, itemId, null);
        } else if (value_typ.equals("date")) {
            handleProp("t_date", "UI: UEV DATE VALUE", true, false, 3, itemId, null);
        } 
    }

    private void resetDisplayProps() {
    }

    private Long getUIPropertyId(String name, boolean bLocalized, int type) throws ICCException {
        // Finds the property by name under the root group, matching type code 0 to number, 1 to
        // string and 3 to date. When none is found, it creates one with that name, type code and
        // localizable flag under the root group, so each lookup also makes sure the property
        // exists. Any other code leaves uiProp null and goes straight to creation.
        IBizModelGroup root = getRootModelGroup();
        IBizProperty uiProp = null;

        switch (type) {
            case 0:
                uiProp = (IBizProperty) root.findProperty(name, "number");
                break;
            case 1:
                uiProp = (IBizProperty) root.findProperty(name, "string");
                break;
            case 3:
                uiProp = (IBizProperty) root.findProperty(name, "date");            
                break;
        }           
        if (uiProp == null) {
            

            uiProp = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
            uiProp.setName(name);
            uiProp.setParentId(root.getId());
            uiProp.setType(new Long(type));
            uiProp.setLocalizable(new Boolean(bLocalized));
            uiProp.create();
        }

        return uiProp.getId();
    }    

    private void removeUIPropValue(Long propId, Long itemId, String value) throws ICCException	{			   
        // Removing when no record exists does nothing.
        IBizPropValue pv = getPropValRec(propId, itemId);
        if (pv != null) {
            pv.remove();
        }
    }
    private void setUIPropValue(Long propId, Long itemId, String value) throws ICCException {
        // Reuses the record for this item and property, or builds a new one carrying the item's
        // version id and the property's localizable flag. A leading = is stripped and recorded as
        // the formula flag. The value goes to the localized or plain field according to the
        // property's flag, and update persists it. value must not be null.
        IBizPropValue pv = getPropValRec(propId, itemId);

        IBizProperty p = (IBizProperty) OMWrapper.getObject(IBizProperty.class, propId);
        Boolean localize = p.getLocalizable();
        if (pv == null) {
            // need a version id too
            IBizItem i = (IBizItem)OMWrapper.getObject(IBizItem.class, itemId);
            pv = (IBizPropValue)OMWrapper.getObject(IBizPropValue.class);
            pv.setItemKey(itemId);
            pv.setVersionKey(i.getVersionId());
            pv.setPropertyKey(propId);
            pv.setLocalizable(localize);
        }
        
        if (value.startsWith("=")) {
            value=value.substring(1);
            pv.setIsFormula("Y");
        } else {
            pv.setIsFormula("N");
        }
        if (localize) {
            pv.setLocalizedValue(value);
        } else {
            pv.setValue(value);
        }
        pv.update();
    }    

    private String getUIPropValue(Long propId, Long itemId) throws ICCException {
        // Chooses the localized or plain value by the record's own flag. It returns an empty
        // string when there is no record or no value, so callers need no null checks.
        String result = null;
        IBizPropValue pv = getPropValRec(propId, itemId);

        if (pv != null) {
            result = (pv.getLocalizable()) ? pv.getLocalizedValue() : pv.getValue();
        }
        if (result == null) {
            result = "";
        }
        return result;
    }
    
    private IBizPropValue getPropValRec(Long propId, Long itemId) throws ICCException {
        // A fresh property value object is used only to call findPropValue for this item and
        // property, and callers treat a null result as no record.
        IBizPropValue pv = (IBizPropValue)OMWrapper.getObject(IBizPropValue.class);

        pv = pv.findPropValue(itemId, propId);
        return pv;
    }    

    private IBizModelGroup getRootModelGroup() throws ICCException {
        // The root group is looked up once and cached for the life of this controller instance,
        // and every property lookup and creation goes through it.
        if(m_rootModelGroup==null) {
            m_rootModelGroup = (IBizModelGroup)OMWrapper.getObject(IBizModelGroup.class);
            m_rootModelGroup =m_rootModelGroup.getRootModelGroup();
        }
        return m_rootModelGroup;
    }    
}
