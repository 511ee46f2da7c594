/*
 * Represents an option class in the configurator: a bean that holds child item beans and reads its
 * UI settings from the inherited property list m_propList. All child-management calls forward to a
 * private ItemContainerImplementation. The control page, control type and single-select flag come
 * from the "UI: CONTROL" property, falling back to "UI: OPTION CLASS SELECT", with
 * per-organization lookups in OptionClassControls keyed by the catalog organization code. Boolean
 * flags are stored either as 1/0 ints or as yes/true strings. clone and reset also walk the
 * children.
 */
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IItemContainerBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 *
 * Represents a collection of option bean items that have 
 * the same option class relationship.
 */
public class OptionClassBean extends AbstractItemBean implements IOptionClassBean {

  /** the logging category */
  private static final YFCLogCategory  log= YFCLogCategory.instance(OptionClassBean.class);
  /**
   * Organization code used to choose the per-organization control map and behavior table in
   * OptionClassControls; it is passed on to clones.
   */
  private String catalogOrganizationCode=null;

    public OptionClassBean(String catalogOrgCode){
    	super();
    	catalogOrganizationCode = catalogOrgCode;
    }

    public String toString() {
    	return "option class";
    }

    public String toXML() {
    	return "<class/>";
    }
    
	// 1 is the item type code for an option class
	public int getType() {
		return 1;
	}

	public ArrayList getChildren() {
		return container.getChildren();
	}

	public void addChild(IItemBean aChild) {
		container.addChild(aChild);
	}
	
	public void addChildAt(int position, IItemBean aChild) {
		container.addChildAt(position, aChild);
	}	

	public boolean removeChild(IItemBean aChild) {
		return container.removeChild(aChild);
	}

	public IItemBean removeChild(int position) {
		return container.removeChild(position);	
	}

	public void setChildren(IItemContainerBean children) {
		container.setChildren(children);
	}
	
	public IItemBean getChild(String n) {
		return container.getChild(n);
	}
		
	public Iterator getIterator() {
		return container.getIterator();
	}
	
	public IItemBean getSelectedChild() {
		return container.getSelectedChild();
	}

	/**
	 * Walks the container iterator and counts children whose getIsSelected is true, so an empty
	 * class gives 0 and three children with two selected give 2.
	 */
	public int getSelectedChildren() {
		int count = 0;
		Iterator i = getIterator();
		while (i.hasNext()) {
			IItemBean item = (IItemBean) i.next();
			if (item.getIsSelected())
				count ++;
		}
		return count;
	}

	public boolean getIsSingleSelect() {
		// The resolved control page name, such as controls/radio.jsp, is the key into this map.
		HashMap controlMap = OptionClassControls.getControlPageMap(catalogOrganizationCode);
		
		String type = null;
		
		// A missing map is logged and treated as not single select.
		if (controlMap == null) {
			log.error("Unable to access the cached control map");
			return false;
		}
		
		// A stored "true" in any case means single select and any other stored value means
		// multiple; a page absent from the map defaults to single select.
		if ((type=(String)controlMap.get(getControlName()))!=null) {
			return type.equalsIgnoreCase("true");
		} else {
			return true;
		}
	}

	public boolean getIsRendered() {
		// The flag is an int under "_rendered": absent reads false, any positive value reads true,
		// and a non-integer value is logged and read as false.
		try {
			if (!m_propList.exist("_rendered"))
				return false;
			int val = m_propList.getInt("_rendered");
			if (val > 0)
				return true;
			else
				return false;
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
			return false;
		}
	}

	public void setIsRendered(boolean isRendered) {
		// Stores 1 or 0 so that getIsRendered reads the flag back.
		if (isRendered)
			m_propList.set("_rendered", 1);
		else
			m_propList.set("_rendered", 0);
	}

	// property type 0 is a string value
	public String getControlName() {
		// A string "UI: CONTROL" value wins. Otherwise an exact, case-sensitive "MULTIPLE" in "UI:
		// OPTION CLASS SELECT" gives the checkbox page, and anything else, or no property, gives
		// the radio page.
		IProperty controlProperty = m_propList.get("UI: CONTROL");
		if (controlProperty == null || controlProperty.getType() != 0) {
			controlProperty = m_propList.get("UI: OPTION CLASS SELECT");
			if (controlProperty != null && controlProperty.getType() == 0) {
				String value = (String)controlProperty.getValue();
				if (value.equals("MULTIPLE")) {
					return "controls/checkbox.jsp";
				} else {  // always default to radios unless mulitple select specified
					return "controls/radio.jsp";
				}				
			} else { // case when nothing has been provided
				return "controls/radio.jsp";
			}
		}
			
		String value = (String)controlProperty.getValue();
		// Values that are already paths are returned unchanged; other values are lowercased and
		// wrapped, so "COMBOBOX" becomes "controls/combobox.jsp".
		if (value.startsWith("/") || value.startsWith("controls/"))
			return value;
		else
			return "controls/"+value.toLowerCase()+".jsp";
		}

	// control codes: 0 checkbox, 1 radio, 2 combobox, 3 listbox,
	// 4 multi select listbox, 5 all picked, 6 user entered values
	public int getControlType() {
		IProperty controlProperty = m_propList.get("UI: CONTROL");
		// Uses the same fallback as getControlName, so both methods agree when "UI: CONTROL" is
		// absent.
		if (controlProperty == null || controlProperty.getType() != 0) {
			controlProperty = m_propList.get("UI: OPTION CLASS SELECT");
			if (controlProperty != null && controlProperty.getType() == 0) {
				String value = (String)controlProperty.getValue();
				if (value.equals("MULTIPLE"))
					return 0;
				else // always default to radios unless mulitple select specified
					return 1;
			} else { // case when nothing has been provided
				return 1;
			}
		}
			
		String value = (String)controlProperty.getValue();
		String behavior = null;
		// If the organization's behavior table knows the raw value, substrings are tested in a
		// fixed order: entry, then single, then multiple, then expand. A behavior "single-entry"
		// therefore yields 6, and an unmatched behavior yields 1.
		if ((behavior=OptionClassControls.getControlBehavior(catalogOrganizationCode,value))!=null) {
			if (behavior.indexOf("entry")>=0) {
				return 6;
			} else if (behavior.indexOf("single")>=0) {
				return 1;
			} else if (behavior.indexOf("multiple")>=0) {
				return 0;
			} else if (behavior.indexOf("expand")>=0) {
				return 5;
			} else {
				return 1;
			}
		}
				
		// With no behavior entry, only these exact uppercase names match. A lowercase name, or a
		// path such as "controls/listbox.jsp" written by setControlType, falls through to 1.
		if (value.equals("COMBOBOX")) {
			return 2;
		} else if (value.equals("LISTBOX")) {
			return 3;
		} else if (value.equals("MULTISELLISTBOX")) {
			return 4;
		} else if (value.equals("RADIO")) {
			return 1;
		} else if (value.equals("CHECKBOX")) {
			return 0;
		} else if (value.equals("ALLPICKED")) {
			return 5;
		} else if (value.equals("USERENTEREDVALUES")) {
			return 6;
		}
		return 1;
	}
	
	public void setControlType(int value) {
		// Writes the page path for each code into "UI: CONTROL", which getControlName then returns
		// unchanged. Any unknown code stores the combobox page.
		if (value == 2) {
			m_propList.set("UI: CONTROL","controls/combobox.jsp");
		} else if (value == 3) {
			m_propList.set("UI: CONTROL","controls/listbox.jsp");
		} else if (value == 4) {
			m_propList.set("UI: CONTROL","controls/multisellistbox.jsp");
		} else if (value == 1 ) {
			m_propList.set("UI: CONTROL","controls/radio.jsp");
		} else if (value == 0) {
			m_propList.set("UI: CONTROL","controls/checkbox.jsp");
		} else if (value == 5) {
			m_propList.set("UI: CONTROL","controls/allpicked.jsp");
		} else if (value == 6) {
			m_propList.set("UI: CONTROL","controls/userenteredvalues.jsp");
		} else {
			m_propList.set("UI: CONTROL","controls/combobox.jsp");
		}
	}
	
	public boolean getIsOverridden() {
		// Uses the same int-flag scheme as getIsRendered, under "_pickOverride".
		try {
			if (!m_propList.exist("_pickOverride"))
				return false;
			int val = m_propList.getInt("_pickOverride");
			if (val > 0)
				return true;
			else
				return false;
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
			return false;
		}
	}


	public void setIsOverridden(boolean isOverridden) {
		if (isOverridden)
			m_propList.set("_pickOverride", 1);
		else
			m_propList.set("_pickOverride", 0);
	}


	public String getConstantGuidingText() {
		try {
			// Each guiding-text, help and icon getter returns the string property; a wrong
			// property type is logged and gives null.
			return m_propList.getString("UI: CONSTANT GUIDING TEXT");
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
			return null;
		}
	}

	public String getPostpickGuidingText() {
		try {
			return m_propList.getString("UI: POST PICK GUIDING TEXT");
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
			return null;
		}
	}

	public String getPrepickGuidingText() {
		try {
			return m_propList.getString("UI: PRE PICK GUIDING TEXT");
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
			return null;
		}
	}
 	
	public String getHelpURL() {
		try {
			return m_propList.getString("UI: HELP URL");
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
			return null;
		}
	}
	
	public String getIconGraphic() {
		try {
			return m_propList.getString("UI: ICON GRAPHIC");
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
			return null;
		}
	}

 	/**
 	 * Indicates if the option class has a quantity box
 	 */
	public boolean getHasQuantityBox() {
		// True only when the view property is a string exactly equal to "POPUP-QTY".
		IProperty viewProperty = m_propList.get("UI: OPTION CLASS VIEW");
		if (viewProperty != null && viewProperty.getType() == 0) {
			String value = (String)viewProperty.getValue();
			if (value.equals("POPUP-QTY")) {
				return true;
			}
		} 
		return false;
	}

 	/**
 	 * Indicates the alloed values property for this
 	 * option class. This indicate the possible quantities 
 	 * allowed.
 	 */
	public ArrayList getAllowedValues() {
		// Stays null when the property is null or has the wrong type.
		ArrayList vals=null;
		String values=null;
		try {
			values = m_propList.getString("UI: POPUP-QTY ALLOWED VALUES");
			if(null!=values) {
				// The string length is only a starting capacity for the list.
				vals=new ArrayList(values.length());
				StringTokenizer tokenizer = new StringTokenizer(values,",");
				while(tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken().trim();
					int index;
					// A range is split at the first '-' after position 0, so a leading minus is
					// kept as a sign: "-2-1" gives -2, -1, 0, 1.
					if (token.startsWith("-"))
						index = token.indexOf("-",1);
					else
						index = token.indexOf("-");
					if(index>0) {
						String left = token.substring(0,index).trim();
						String right = token.substring(index+1).trim();
						int from = Integer.parseInt(left);
						int to = Integer.parseInt(right);
						// Ranges are inclusive and run downward when from >= to. "1-3, 5, 4-2"
						// yields [1, 2, 3, 5, 4, 3, 2], and "3-3" yields [3] through the downward
						// loop.
						if(from<to) {
							for(int i=from;i<= to; i++) vals.add(new Integer(i));
						}
						else {
							for(int i=from;i>=to; i--) vals.add(new Integer(i));
						}
					} else {
						int v = Integer.parseInt(token);
						vals.add(new Integer(v));
					}
				}
			}
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
		} catch (Exception e) {
			// A token that is not a number is logged here, and the list returned keeps the values
			// added before that token.
			log.error(" Error in retrieving Allowed values "+e.toString());
		}
		return vals;
	}

 	/**
 	 * Indicates if the option class item has allowed values
 	 */
	public boolean getHasAllowedValues() {
		// Parses the whole list on each call. Any non-null result counts, so an empty property
		// string gives an empty list and true.
		if(null==getAllowedValues())return false;
		return true;
	}
	
	// pricing styles: 0 none, 1 absolute, 2 delta, -1 unspecified
	public int getPricingStyle() {
		IProperty pricingProperty = m_propList.get("UI: PRICING STYLE");
		// Only exact uppercase NONE, ABSOLUTE or DELTA map to 0, 1 or 2; anything else, or a
		// non-string property, gives -1.
		if (pricingProperty != null && pricingProperty.getType() == 0) {
			String value = (String)pricingProperty.getValue();
			if (value.equals("NONE")) { 
				return 0;
			} else if (value.equals("ABSOLUTE")) { 
				return 1;
			} else if (value.equals("DELTA")) { 
				return 2;
			}
		} 
		return -1;
	}	
	
	public boolean getShowLeadtime() {			
		try {
			// Any positive int shows the lead time; a wrong type is logged and gives false.
			int v = m_propList.getInt("UI: SHOW LEAD TIME");
			return (v>0);
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
			return false;
		}
	}
	
	public void setPreventConstrainedSelection(boolean v) {			
		// Stored as the strings "yes" or "no", which getPreventConstrainedSelection reads back.
		if (v)
			m_propList.set("UI: PREVENT SELECTION","yes");
		else
			m_propList.set("UI: PREVENT SELECTION", "no");
	}
	
	public boolean getPreventConstrainedSelection() {			
		// A required class never prevents constrained selection. Otherwise, "yes" or "true" in any
		// case enables it.
		if (!getIsRequired()) {
			IProperty preventProperty = m_propList.get("UI: PREVENT SELECTION");
			if (preventProperty != null && preventProperty.getType() == 0) {
				String value = (String)preventProperty.getValue();
				return (value.compareToIgnoreCase("yes")==0) || (value.compareToIgnoreCase("true")==0);
			}
		}
		return false;
	}
	
	public boolean getIsRequired() {			
		try {
			// A null value reads as not required; otherwise "TRUE" or "YES" in any case means
			// required.
			String v = m_propList.getString("UI: REQUIRED");
			if (v == null)
				return false;
			return (v.equalsIgnoreCase("TRUE"))|| (v.equalsIgnoreCase("YES"));
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
			return false;
		}
	}
	
	public boolean getNoneSuppressionState() {
		boolean ret = false;
		try {
			// Applies the same test as getIsRequired to "UI: REQUIRED", so the two results always
			// match.
			String v = m_propList.getString("UI: REQUIRED");
			if (v != null) {
				ret = (v.equalsIgnoreCase("TRUE"))|| (v.equalsIgnoreCase("YES"));
			}
		} catch (BadTypeException bte) {
			log.error("bad typpe found",bte);
		}			
		return ret;	
	}

	public Object clone() {
		// The copy keeps the organization code, copies the base members through cloneMembers, and
		// then appends a clone of each child in iteration order.
		OptionClassBean clone = new OptionClassBean(this.catalogOrganizationCode);
		cloneMembers(clone);
	
		Iterator itemsIterator = getIterator();
		while (itemsIterator.hasNext()) {
			synchronized (itemsIterator) {
				IItemBean nextItem = (IItemBean)itemsIterator.next();
				clone.addChild((IItemBean)nextItem.clone());
			}
		}
		
		return clone;
	}

	public void reset() {
		// The base state is reset first; then children are reset from last to first, skipping
		// transient ones.
		super.reset();
		ArrayList childList = getChildren();
		for (int i = childList.size()-1; i>= 0; i--) {
			IItemBean childItem = (IItemBean)childList.get(i);
			if (!childItem.getIsTransient())
				childItem.reset();
		}
	}
	
    public boolean getRequired() {
    	// Returns a constant false, independent of getIsRequired, which reads the "UI: REQUIRED"
    	// property.
    	return false;
    } 
    
	/**
	 * Backs every child method. This initializer runs after super() returns and before the
	 * constructor body sets the organization code.
	 */
	private ItemContainerImplementation container = new ItemContainerImplementation();
	 
	public String getCatalogOrgCode(){
	    	return catalogOrganizationCode;
	    }
	   
	}
