package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *
 * Provides abstract implementation of the IItemBean interface. All default interface implementations are
 * overridden by this class. In this "super" abstract class standard properties are defined and get/set functions
 * relevant to those properties are provided. Abstract classes might be added that override some of these 
 * functions and handle more specialized nodes (for example, object nodes which have CoO and attribute properties).
 * Each node defined in a configuration should have a corresponding IItemBean instance
 *
 */
public abstract class AbstractItemBean implements IItemBean {
	
	private static final YFCLogCategory log = YFCLogCategory.instance(AbstractItemBean.class);
	
	
	protected IPropertyList m_propList; /**< properties list of the item */
	protected ArrayList m_rulesList; /**< rules assigned to this item (both inbound and outbound) */
	protected int id;
	protected ArrayList m_constraintTables;
	protected Object m_promotionBean=null;
	protected List m_auxPrices = null;
	protected List m_tieredPrices = null;
	
	
	/**
	 * Constructor - creates some of the containers needed by this class
	 */
	public AbstractItemBean() {
		m_propList = new ConfigProperties();
		m_rulesList = new ArrayList();
		id=0;
		m_constraintTables=null;
	}

	/**
	 * Set a string property on the item
	 *
	 * @param name full name of the property
	 * @param value string value of the property
	 */
	public void set(String name, String value) { m_propList.set(name, value); }

	/**
	 * Set a list property on the item
	 *
	 * @param name full name of the property
	 * @param value list value of the property
	 */
	public void set(String name, IListType value) { m_propList.set(name, value); }

	/**
	 * Set a numeric property on the item
	 *
	 * @param name full name of the property
	 * @param value numeric value of the property
	 */
	public void set(String name, double value) { m_propList.set(name, value); }

	/**
	 * Set an integer property on the item
	 *
	 * @param name full name of the property
	 * @param value integer value of the property
	 */
	public void set(String name, int value) { m_propList.set(name, value); }

	/**
	 * Set a long property on the item
	 *
	 * @param name full name of the property
	 * @param value long value of the property
	 */
	public void set(String name, long value) { m_propList.set(name, value); }

	/**
	 * Set a date property on the item
	 *
	 * @param name full name of the property
	 * @param value date value of the property
	 */
	public void setDate(String name, Long value) { m_propList.setDate(name, value); }

	/**
	 * Set a property on the item
	 *
	 * @param prop IProperty
	 */
	public void set(IProperty prop) { m_propList.set(prop); }

	/**
	 * Set a group of properties on the item
	 *
	 * @param props IPropertyList
	 */
	public void set(IPropertyList props) { m_propList.set(props); }

	public void setProperties(IPropertyList props) { m_propList = props; }

	/**
	 * Returns the index where a name token ends. If the character at idx is a quote, the token
	 * ends at the matching quote; otherwise it ends at ':' or '}'. A backslash skips the next
	 * character.
	 */
	private int findStringEnd(String s, int idx) {
		String part = s.substring(idx + 1);
		int len = part.length(), i = 0;
		String endChars = ":}";

		if (s.charAt(idx) == '\'')
			endChars = "'";
		else if (s.charAt(idx) == '"')
			endChars = "\"";

		while (i < len) {
			char ch = part.charAt(i);
			if (ch == '\\' && i + 1 < len)
				i += 2;
			else if (endChars.indexOf(ch) >= 0)
				return i + idx + 1;
			else
				++i;
		}

		// When no terminator is found, the result is the last index of s, so the caller's charAt
		// never goes past the end.
		return i + idx;
	}

	/**
	 * Expands ${name[:default[:picture]]} tokens against the model's children. A backslash emits
	 * the next character literally. Any other text is copied through unchanged.
	 */
	public String getAndExpandProperty(IModelBean model, String value) {
		int len = value.length();
		StringBuffer ret = new StringBuffer();
		int i = 0;
		while (i < len) {
			char ch = value.charAt(i);
			if (ch == '\\') {
				i++;
				if (i < len) {
					ch = value.charAt(i);
					ret.append(ch);
					i++;
				}
			} else if (ch == '$' && i + 1 < len && value.charAt(i + 1) == '{') {
				// new syntax for expand
				int start = i + 2;
				// end points at the terminator, so the substring taken next excludes it but still
				// includes an opening quote, which is stripped further down.
				int end = findStringEnd(value, start);
				String propName = value.substring(start, end);
				String defaultString = "";
				String pictureString = null;
				String fmtString = null;
				int idx = 0;
				IProperty prop = null;
				i = end;
				ch = value.charAt(i);
				// After a quoted name, i points at the closing quote. Step past it so the ':' or
				// '}' that follows is what gets examined.
				if (ch == '\'' || ch == '"') {
					i++;
					ch = value.charAt(i);
				}
				if (ch == ':') {
					i++;
					int defStart = i;
					int picIdx = 0;
					ch = value.charAt(i);
					// The scan stops on '}'. If there is no '}', charAt runs past the end once i
					// reaches len.
					while (i < len && ch != '}') {
						i++;
						ch = value.charAt(i);
					}
					defaultString = value.substring(defStart, i);
					// anything after the first colon is the picture
					if ((picIdx = defaultString.indexOf(":")) >= 0) {
						pictureString = defaultString.substring(picIdx + 1);
						defaultString = defaultString.substring(0, picIdx);
					}
				}
				if (propName.startsWith("'") || propName.startsWith("\""))
					propName = propName.substring(1);
				// A leading '.' is relative to this item, '*' is relative to the model, and a bare
				// name is a property of this item. For example, "qty" under item "A.B" becomes
				// "A.B.qty".
				if (propName.startsWith(".")) {
					propName = this.getFullName() + propName;
				} else if (propName.startsWith("*")) {
					propName = model.getFullName() + propName.substring(1);
				} else if (propName.lastIndexOf('.') < 0) {
					propName = this.getFullName() + "." + propName;
				}
				if (propName != null) {
					String path, name;
					// The last dot separates the child path from the property name, so the
					// property name itself can never contain a dot.
					path = propName.substring(0, propName.lastIndexOf('.'));
					name = propName.substring(propName.lastIndexOf('.') + 1);
					IItemBean ib = model.getChild(path);
					if (ib != null) {
						if (ib.getProperties() != null) {
							prop = ib.getProperties().get(name);
						}
					}
				}

				// A missing property, or a formatting failure, falls back to the default, which is
				// empty unless one was given.
				if (prop != null) {
					try {
						Object[] v = new Object[1];
						v[0] = prop.getValue();
						fmtString = "{0}";
						// property types: 0 string, 1 numeric, 3 integer
						switch (prop.getType()) {
						case 0:
							fmtString = "{0}";
							break;
						case 1:
							// A blank picture falls back to "#.#", which shows at most one
							// decimal. For example, 3.14159 prints as "3.1".
							if (pictureString == null || pictureString.trim().length() == 0)
								fmtString = "{0,number,#.#}";
							else
								fmtString = "{0,number," + pictureString + "}";
							break;
						case 3:
							if (pictureString == null || pictureString.trim().length() == 0)
								fmtString = "{0,number,integer}";
							else
								fmtString = "{0,number," + pictureString + "}";
							break;
						}
						ret.append(MessageFormat.format(fmtString, v));
					} catch (Exception e) {
						log.error("Parse error formatting a message" + e.toString());
						ret.append(defaultString);
					}
				} else {
					ret.append(defaultString);
				}
                // Skips the closing '}' that the scan left i pointing at.
                i++;
			} else {
				ret.append(ch);
				i++;
			}
		}
		return ret.toString();
	}

	/**
	 * Legacy ${...} expansion backed by the rule-engine state. The current object is set to this
	 * item during expansion and restored at the end. An exception escaping the loop skips that
	 * restore.
	 */
	private String handleSimpleExpansion(String value, IState iState) {
		ConfigState state = (ConfigState) iState;
		int len = value.length();
		StringBuffer ret = new StringBuffer();
		int i = 0;
		Object currency = iState.getCurrentObject();

		iState.setCurrentObject(this);
		while (i < len) {
			char ch = value.charAt(i);
			if (ch == '\\') {
				i++;
				if (i < len) {
					ch = value.charAt(i);
					ret.append(ch);
					i++;
				}
			} else if (ch == '$' && i + 1 < len && value.charAt(i + 1) == '{') {
				// new syntax for expand
				int start = i + 2;
				int end = findStringEnd(value, start);
				String propName = value.substring(start, end);
				String defaultString = "";
				String pictureString = null;
				String fmtString = null;
				IStateEntry se = null;
				int idx = 0;
				IProperty prop = null;
				i = end;
				ch = value.charAt(i);
				if (ch == '\'' || ch == '"') {
					i++;
					ch = value.charAt(i);
				}
				if (ch == ':') {
					i++;
					int defStart = i;
					int picIdx = 0;
					ch = value.charAt(i);
					while (i < len && ch != '}') {
						i++;
						ch = value.charAt(i);
                    }
					defaultString = value.substring(defStart, i);
					// anything after the first colon is the picture
					if ((picIdx = defaultString.indexOf(":")) >= 0) {
						pictureString = defaultString.substring(picIdx + 1);
						defaultString = defaultString.substring(0, picIdx);
					}
				}
				if (propName.startsWith("'") || propName.startsWith("\""))
					propName = propName.substring(1);
				if (propName.startsWith(".")) {
					propName = this.getFullName() + propName;
				} else if (propName.startsWith("*")) {
					propName = state.getModel().getFullName() + propName.substring(1);
				} else if (propName.lastIndexOf('.') < 0) {
					propName = this.getFullName() + "." + propName;
				}
				// Lookup order is the state entry for the full name, then a model child with that
				// path, then a wildcard "*" entry for the bare name.
				se = state.getStateEntry(propName);
				if (se != null)
					prop = se.getProperty();
				else {
					String path, name;
					path = propName.substring(0, propName.lastIndexOf('.'));
					name = propName.substring(propName.lastIndexOf('.') + 1);
					IItemBean ib = state.getModel().getChild(path);
					if (ib != null) {
						// Unlike the model-based overload, this line has no null check on
						// getProperties().
						prop = ib.getProperties().get(name);
					} else {
						se = state.getStateEntry("*", name);
						if (se != null)
							prop = se.getProperty();
					}
				}

				if (prop != null) {
					try {
						Object[] v = new Object[1];
						v[0] = prop.getValue();
						fmtString = "{0}";
						// property types: 0 string, 1 numeric, 3 integer
						switch (prop.getType()) {
						case 0:
							fmtString = "{0}";
							break;
						case 1:
							if (pictureString == null || pictureString.trim().length() == 0)
								fmtString = "{0,number,#.#}";
							else
								fmtString = "{0,number," + pictureString + "}";
							break;
						case 3:
							if (pictureString == null || pictureString.trim().length() == 0)
								fmtString = "{0,number,integer}";
							else
								fmtString = "{0,number," + pictureString + "}";
							break;
						}
						ret.append(MessageFormat.format(fmtString, v));
					} catch (Exception e) {
						log.error("Parse error formatting a message" + e.toString());
						// Formatting failures also go to the state's own log, but only when one is
						// attached.
						if (iState.getLog() != null)
							iState.log(e.toString());
						ret.append(defaultString);
					}
				} else {
					ret.append(defaultString);
				}
				i++;
			} else {
				ret.append(ch);
				i++;
			}
		}
		iState.setCurrentObject(currency);

		return ret.toString();
	}

	/**
	* Find the position of the closing brace of an expansion token
	*
	* @param s the string to search
	* @param idx position just after the opening brace
	*
	* @return index of the closing brace, or -1 if there is none
	*/
	private int findTokenEnd(String s, int idx) {
		String part = s.substring(idx + 1);
		int len = part.length(), i = 0;
		int ret = -1;
		String endChars = "}";

		while (i < len && ret < 0) {
			char ch = part.charAt(i);
			if (ch == '\\' && i + 1 < len)
				i += 2;
			else if (endChars.indexOf(ch) >= 0)
				ret = i + idx + 1;
			else
				++i;
		}

		return ret;
	}

	/**
	 * Strips every leading and trailing double quote, not just one pair. For example, "\"\"x\""
	 * becomes "x".
	 */
	private String cleanString(String value) {
		// clean quotes
		while (value.startsWith("\""))
			value = value.substring(1);
		while (value.endsWith("\""))
			value = value.substring(0, value.length() - 1);
		return value;
	}

	/**
	 * Splits on any character in delim that is outside double quotes. A backslash escapes the next
	 * character but stays in the token. A trailing delimiter yields no empty last token, yet
	 * consecutive delimiters produce empty tokens.
	 */
	private ArrayList tokenizeStrings(String value, String delim) {
		ArrayList ret = new ArrayList();
		int len = value.length();
		int start = 0, i = 0;
		boolean inString = false;
		while (i < len) {
			char ch = value.charAt(i);
			if (ch == '\\') {
				i++;
				if (i < len) {
					ch = value.charAt(i);
					i++;
				}
			} else if (ch == '"') {
				inString = !inString;
				i++;
			} else if (!inString && delim.indexOf(ch) >= 0) {
				String arg = value.substring(start, i);
				start = i + 1;
				ret.add(cleanString(arg));
				i++;
			} else {
				i++;
			}
		}
		if (start < len) {
			String arg = value.substring(start, len);
			ret.add(cleanString(arg));
		}
		return ret;
	}

	/**
	* Expand the input string using this item's property list and the specified model
	*
	* @param value the string to expand
	* @param iState the model to lookup properties against
	*
	* @return String result of expanding the input string
	*/
	public String getAndExpandProperty(String value, IState iState) {
		ConfigState state = (ConfigState) iState;
		int len = value.length();
		StringBuffer ret = new StringBuffer();
		int i = 0;
		while (i < len) {
			char ch = value.charAt(i);
			if (ch == '\\') {
				i++;
				if (i < len) {
					ch = value.charAt(i);
					ret.append(ch);
					i++;
				}
			} else if (ch == '$' && i + 1 < len && value.charAt(i + 1) == '{') {
				int start = i + 2;
				int end = findTokenEnd(value, start);
				// Without a closing brace, "${" is copied through literally.
				if (end > 0) {
					String expansionArgument = value.substring(start, end).trim();
					if (expansionArgument.endsWith(")")) {
						// new style function call
						int l = expansionArgument.length();
						String replace = null;
						// A token that ends in ')' but has no '(' emits nothing, and scanning
						// resumes after '}'.
						start = expansionArgument.indexOf("(");
						if (start >= 0) {
							String func = expansionArgument.substring(0, start);
							String argString = expansionArgument.substring(start + 1, l - 1);
							ArrayList args = tokenizeStrings(argString, ",");
							try {
								IExpansionHandler handler = (IExpansionHandler) OMWrapper
										.getObjectByName(func);
								if (handler != null) {
									Object currency = iState.getCurrentObject();
									// Handlers see this item as the current object. The previous
									// one is restored only if handle() returns normally.
									iState.setCurrentObject(this);
									replace = handler.handle(iState, args);
									iState.setCurrentObject(currency);
								}
							} catch (Exception e) {
								// A failed lookup or handler puts the exception text into the
								// output in place of the token. When no handler exists, the null
								// reply is appended as the text "null".
								replace = e.toString();
							}
							ret.append(replace);
						}
						i = end + 1;
					} else {
						log.warn("Usage of obsolete configurator string substituion '"
								+ expansionArgument
								+ "' use ${expand(propname[,defaultvalue[,formatstring]]} instead");
						return handleSimpleExpansion(value, iState);
					}
				} else {
					ret.append(ch);
					i++;
				}
			} else {
				ret.append(ch);
				i++;
			}
		}
		return ret.toString();
	}

	/**
	 * Chooses a description template and expands it with this item as the current object, then
	 * restores the previous current object.
	 */
	public String getExpandedDescription(IState state)
		throws BadTypeException, ConfiguratorException {
		ConfigState configState = (ConfigState) state;
		Object cur = configState.getCurrentObject();
		String ret = null;
		configState.setCurrentObject(this);
		//////////
		// look for display name...a rickety mechanism for determining whether to use class or item display name
		// if no display name is found, then use class display name if a configurable child exists
		// otherwise use the item display name

		String prop = getStringProperty("UI: DISPLAY NAME");
		// The fallback template expands this item's own "_description" through the function-call
		// syntax.
		String str = "${expand(\"_description\")}"; // default
        String lookup;
        lookup = "UI: CLASS DISPLAY NAME";
        // Type 2 nodes read the item display name from the parent; all other types read the class
        // display name.
        if (getType() == IPresItemBean.OPTION_ITEM) {
            lookup = "UI: ITEM DISPLAY NAME";
        }
		if (prop == null) {
			// With no display name of its own, the parent's lookup property wins, then the
			// state's. If there is no parent, the default template is kept.
			IItemBean parent = configState.getModel().getParentObject(this.getId());
			if (parent != null) {
				if ((prop = parent.getStringProperty(lookup)) == null) {
					if ((prop = state.getStringProperty(lookup)) != null)
						str = prop;
				} else
					str = prop;
			}
		} else {
			// The item's own display name is used only when no nested configuration is set;
			// otherwise the default template applies.
			if (getNestedConfiguration() == null)
				str = prop;
		}
		ret = getAndExpandProperty(str, configState);
		configState.setCurrentObject(cur);
		return ret;
	}

    //////////
    // The following are generic get methods to get various types of
    // properties on the item. These methods should only work on properties
    // that were defined in the metadata for this item. 
    // A BadTypeException is thrown when the requested property does not match
    // the type specified in the configuration metadata

	/**
	 * Gets the string value of the named property
	 *
	 * @param name full name of the property
     *
	 * @return String value of the property
	 *
	 * @throws BadTypeException if the configuration requested a property that did not match the
     *		defined property type
	 */
	public String getStringProperty(String name) throws BadTypeException {
		return m_propList.getString(name);
	}

	/**
	 * Gets numeric value of a property
	 *
	 * @param name full name of the property
     *
	 * @return Double value of the property
	 *
	 * @throws BadTypeException if the configuration requested a property that did not match the
     *		defined property type
	 */
	public Double getNumericProperty(String name) throws BadTypeException {
		return m_propList.getNumeric(name);
	}

	/**
	 * Gets Integer value of a property
	 *
	 * @param name full name of the property
     *
	 * @return Integer value of the property
	 *
	 * @throws BadTypeException if the configuration requested a property that did not match the
     *		defined property type
	 */
	public Integer getIntegerProperty(String name) throws BadTypeException {
		return m_propList.getInteger(name);
	}

    /**
    *
    * Get an IListType property that has the specified name
    *
    * @param name the name of the IListType property desired
    *
    * @return IListType object associated with that name or throws an exception
    *
    */
    public IListType getListProperty(String name) throws BadTypeException {
        return m_propList.getList(name);
    }

	/**
	 * Get Date value of a property
	 *
	 * @param name full name of the property
     *
	 * @return Long value of the property
	 *
	 * @throws BadTypeException if the configuration requested a property that did not match the
     *		defined property type
	 */
	public Long getDateProperty(String name) throws BadTypeException {
		return m_propList.getLong(name);
	}

	/**
	 * @return propertylist of the item
	 */
	public IPropertyList getProperties() {
		return m_propList;
	}

	/**
	 * Check if item is removed from a pick model
	 *
	 * @return true if removed
	 */
	public boolean getIsPickRemoved() {
		boolean ret = false;
		try {
			Integer v = getIntegerProperty("_isPickRemoved");
			if (v != null) {
				if (v.intValue() > 0) {
					ret = true;
				}
			}
		} catch (BadTypeException ex) {
			log.error("Unable to access _isPickRemoved property " + ex.toString());
		}
		return ret;
	}

	/**
	 * Set flag for a pick item to be removed from a pickmodel
	 *
	 * @param removeit boolean
	 */
	public void setIsPickRemoved(boolean removeit) {
		// An absent flag is first created as 0, so the property exists and is integer-typed before
		// the final value is written.
		if (!this.getProperties().exist("_isPickRemoved"))
			this.set("_isPickRemoved", 0);
		if (!removeit)
			this.set("_isPickRemoved", 0);
		else
			this.set("_isPickRemoved", 1);
	}

	/**
	 * Get the nested configuration name of this node
	 *
	 * @return name of nested configuration
	 */
	public String getNestedConfiguration() {
		String ret = null;
		try {
			ret = getStringProperty("_nestedConfiguration");
		} catch (BadTypeException ex) {
			log.error("Unable to access nested configuration property " + ex.toString());
		}
		return ret;
	}

	/**
	 * Set the nested configuration name on this node
	 *
	 * @param nestedConfiguration name to set
	 */
	public void setNestedConfiguration(String nestedConfiguration) {
		this.set("_nestedConfiguration", nestedConfiguration);
		ConfigProperty cp = (ConfigProperty)this.getProperties().get("_nestedConfiguration");
		// Marked transient so that reset() removes it instead of resetting it. The cast requires
		// the stored property to be a ConfigProperty.
		cp.setTransient();
	}

	/**
	 * Get the nested properties for this node
	 *
	 * @return property list
	 */
	public String getNestedProperties() {
		String ret = null;
		try {
			ret = getStringProperty("_nestedProperties");
		} catch (BadTypeException ex) {
			log.error("Unable to access nested properties " + ex.toString());
		}
		return ret;
	}

	/**
	 * Set the nested proeprties on this node
	 *
	 * @param nestedProperties property list to set
	 */
	public void setNestedProperties(String nestedProperties) {
		this.set("_nestedProperties", nestedProperties);
		ConfigProperty cp = (ConfigProperty)this.getProperties().get("_nestedProperties");
		cp.setTransient();
	}

	/**
     *
     * Get any promotion bean object associated with this item bean
     *
	 * @return Object representing a promotion bean associated with this node
     *
	 */
	public Object getPromotion() throws com.selnolia.api.apps.configurator.ConfiguratorException {
		return m_promotionBean;
	}

	/**
	 * Set promotion bean associated with this node
	 *
	 * @param promoBean Promotion bean to set
	 */
	public void setPromotion(Object promoBean) {
		m_promotionBean = promoBean;
	}

	/**
	 * Get list of rules on this node
	 *
     *
	 * @return List of rule objects, or null if there are none
	 */

	public ArrayList getRulesList() {
		// An empty list is reported as null, so callers must check for null rather than size.
		if (m_rulesList.size() == 0)
			return null;
		return m_rulesList;
	}

	/**
	 * Add a rule to this node
	 *
     * @param rule an object implementing the IRule interface that represents the rule to add
	 */
	public void addRule(IRule rule) {
		m_rulesList.add(rule);
	}

	/**
	 * Add a group of rules to the node. This is typically called by a
     * software module associated with the configuration tree that is expanding the configuration tree
	 *
     * @param rules a list of objects implementing the IRule interface
	 */
	public void addRules(ArrayList rules) {
		if (rules != null)
			m_rulesList.addAll(rules);
	}

	/**
	 * Returns string representation of this node
	 *
	 * @return String representation
	 */
	public String toString() {
		return "node type " + getType();
	}

	public String toXML() {
		return "<node type='" + getType() + "' />";
	}

	/**
	 * Returns node type
	 *
	 * @return 0 in this base implementation
	 */
	public int getType() {
		return 0;
	}

	/**
	 * Is this node marked as rule pick?
	 *
	 * @return true if it is a rule pick
	 */
	public boolean getIsRulePick() {
		try {
			if (!m_propList.exist("_rulePick"))
				return false;
			int val = m_propList.getInt("_rulePick");
			if (val <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (BadTypeException bte) {
			log.error("bad type for getIsRulePicked");
		}
		return false;
	}

	/**
	 * Set item as a rule pick
	 *
	 * @param isRulePick boolean value to set
	 */
	public void setIsRulePick(boolean isRulePick) {
		if (isRulePick) {
			m_propList.set("_rulePick",1);
		} else {
                m_propList.set("_rulePick",0);
		}
	}

	/**
	 * Is this node marked as a transient node?
	 *
	 * @return true if it is a transient node
	 */
	public boolean getIsTransient() {
		try {
			if (!m_propList.exist("_transientItem"))
				return false;
			int val = m_propList.getInt("_transientItem");
			if (val <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (BadTypeException bte) {
			log.error("bad type for getIsTransient");
		}
		return false;
	}

	/**
	 * Set item as a transient node in a pick model
	 *
	 * @param isTransient boolean value to set
	 */
	public void setIsTransient(boolean isTransient) {
		if (isTransient) {
		    m_propList.set("_transientItem",1);
		} else {
            m_propList.set("_transientItem",0);
		}
	}

	/**
	 * Get the name of this item
	 *
	 * @return The name of this item
	 */
	public String getName() {
		try {
			return m_propList.getString("_name");
		} catch (BadTypeException bte) {
			log.error("bad type for is rule picked");
		}
		return null;
	}

	/**
	 * Set the name of this item
	 *
	 * @param value Name of this item
	 */
	public void setName(String value) {
		if (value == null)
			m_propList.remove("_name");
		else
			m_propList.set("_name",value);
	}

	/**
	 * Get the ID of this node
	 *
	 * @return The ID of this node
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set the ID for this node
	 *
	 * @param id The ID value of this node
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns integer itemkey for the node. Useful when storing configurations in a database
	 *
	 * @return integer itemkey
	 */
	public int getItemKey() {
		try {
			return m_propList.getInt("_itemKey");
		} catch (BadTypeException bte) {
			log.error("bad type for getItemKey");
		}
		return 0;
	}

	/**
	 * Set the item key to associate with this item
	 *
	 * @param value value of the itemKey
	 */
	public void setItemKey(int value) { 
        m_propList.set("_itemKey",value);
    }

	/**
	 * Get the fully qualified name of this node
	 *
	 * @return Fully qualified node name
	 */
	public String getFullName() {
		try {
			return m_propList.getString("_fullName");
		} catch (BadTypeException bte) {
			log.error("bad type for getFullName");
		}
		return null;
	}

	/**
	 * Set the fully qualified name of this node
	 *
	 * @param value Fully qualified node name to set
	 */
	public void setFullName(String value) {
		m_propList.set("_fullName",value);
	}

	/**
	 * Get the description of this node
	 *
	 * @return A description of the node
	 */
	public String getDescription() {
		try {
			return m_propList.getString("_description");
		} catch (BadTypeException bte) {
			log.error("bad type for getDescription");
		}
		return null;
	}

	/**
	 * Set the description to associate with this node
	 *
	 * @param value String description to set
	 */
	public void setDescription(String value) {
		m_propList.set("_description",value);
	}

	/**
	 * Get the sku associated with this node
	 *
	 * @return The sku associated with this node
	 */
	public String getSKU() {
		try {
			return m_propList.getString("UI: PRICING SKU");
		} catch (BadTypeException bte) {
			log.error("bad type for getSKU");
		}
		return null;
	}

	/**
	 * Set sku for this node
	 *
	 * @param value SKU string to set
	 */
	public void setSku(String value) {
		m_propList.set("UI: PRICING SKU",value);
	}

	/**
	 * Dynamically set entitlement for the node. This determines whether user is
	 * allowed to see this node in the configuration
	 *
	 * @param entitled boolean value to set
	 */
	public void setEntitlement(boolean entitled) {
		if (entitled) {
            m_propList.set("_amEntitled",1);
		} else {
            m_propList.set("_amEntitled",0);
		}
	}

	/**
	 * Get the entitlement to this node
	 *
	 * @return true if the user is entitlement to this node. false if not allowed to see 
     * this option or item class
	 */
	public boolean getEntitlement() throws ConfiguratorException {
		// An absent flag, or one of a bad type, counts as entitled.
		if (m_propList.exist("_amEntitled")) {
			try {
				int entitled = m_propList.getInt("_amEntitled");
				return entitled > 0;
			} catch (BadTypeException bte) {
				log.error("bad type for getEntitlement");
			}
		}
		return true;
	}

	/**
	 * Set the price on this node to use for situations where explicit price
	 * overrides have occurred
	 *
	 * @param price double price to set on this item
	 */
	public void setPrice(double price) {
		m_propList.set("UI: PRICE", price);
	}

	/**
	 * Gets the price associated with this node
	 *
	 * @return Price associated specifically with this item
	 */
	public double getPrice() throws ConfiguratorException {
		// Tiered pricing applies only when "UI: TIER COUNT" is set; otherwise the flat "UI: PRICE"
		// is returned, and 0 when that is absent too.
		Double tier = m_propList.getNumeric("UI: TIER COUNT");
	    Double d = m_propList.getNumeric("UI: PRICE");
		if (tier != null) {
			// Tier properties are validated first, so the loop below can unwrap the MIN and MAX
			// values of the first and last tiers without a null check on the open end.
			if (!checkTieredPrices(tier.intValue()))
			{
					log.error("Invalid tier pricing");
					return 0;
		    }
			int quantityVal = m_propList.getInt("_quantity");
			// A zero quantity takes the tier 0 unit price as is, not multiplied, so the caller
			// sees a unit price rather than 0.
			if (quantityVal == 0)
				d = m_propList.getNumeric("UI: TIER0 PRICE");
			else
			{
			 	// Tiers are scanned in index order and the first match wins, so overlapping ranges
			 	// resolve to the lower tier. A quantity outside every range keeps the flat "UI:
			 	// PRICE" value, which may be null.
			 	for (int i = 0; i < tier.intValue(); i++) {
				    int tierDiff = tier.intValue() - i;
					Double minVal = m_propList.getNumeric("UI: TIER" + i + " MIN");
					Double maxVal = m_propList.getNumeric("UI: TIER" + i + " MAX");
					Double tierPrice = m_propList.getNumeric("UI: TIER" + i + " PRICE");
					//first tier
					if (minVal == null && i == 0) 
					{
						// The first tier may omit MIN and then covers 1..MAX. For example, with
						// MAX 10 and a price of 2.5, quantity 4 gives 10.0.
						if ((quantityVal >= 1) && (quantityVal <= maxVal.intValue())) 
						{
							d = new Double(tierPrice.doubleValue() * quantityVal);
							break;
						}
					}
					// The last tier may omit MAX and then covers MIN and above. For example, with
					// MIN 100 and a price of 1.5, quantity 200 gives 300.0.
					if (maxVal == null && tierDiff == 1)
					{
						if (quantityVal >= minVal.intValue()) 
						{
							d = new Double(tierPrice.doubleValue() * quantityVal);
							break;
						}
					}
					// A tier with both bounds is inclusive at each end. For example, MIN 11 and
					// MAX 99 match both 11 and 99.
					if(minVal != null && maxVal != null && (quantityVal >= minVal.intValue()) && (quantityVal <= maxVal.intValue()))
					{
							d = new Double(tierPrice.doubleValue() * quantityVal);
							break;
					}
				}
		    }
        }
		else
		{
			if (d == null) return 0;
		}
		
		return d == null ? 0 : d.doubleValue();
	}

	/**
	 * Returns tab level for this node
	 *
	 * @return tab level for this node
	 */
	public Integer getTabLevel() {
		try {
			return m_propList.getInteger("_tabLevel");
		} catch (BadTypeException bte) {
			log.error("bad type for getTabLevel");
		}
		return null;
	}

	/**
	 * Set the tab level on the node. Useful when sorting to a linear structure from a hierarchy
	 *
	 * @param lev Tab level to use
	 */
	public void setTabLevel(int lev) { m_propList.set("_tabLevel", lev); }

	/**
	 * Returns whether this node is selected
	 *
	 * @return true if node selected. Normally used on class nodes to indicate which node/option
	 * is selected in a single selection class
	 */
	public boolean getIsSelected() {
		return getQuantity() > 0;
	}

	/**
	 * Returns whether this node is viewable
	 *
	 * @return true if it node is viewable. If false, the node will not show up in the top-level object collection
	 */
	public boolean getIsViewable() {
		// A stored flag takes priority. Otherwise the metadata view setting decides, and the
		// result is cached in "_isViewable" so later calls skip the metadata check.
		if (m_propList.exist("_isViewable")) {
			try {
				int view = m_propList.getInt("_isViewable");
				return view > 0;
			} catch (BadTypeException bte) {
				log.error("bad type for getIsViewable");
			}
		}

		// Check to see if it is hidden by the metadata
		IProperty viewProperty = m_propList.get("UI: OPTION CLASS VIEW");
		if (viewProperty != null && viewProperty.getType() == 0) {
			String value = (String)viewProperty.getValue();
            if (value.equalsIgnoreCase("HIDDEN") || value.equalsIgnoreCase("INVISIBLE")) {
                setIsViewable(false);
                return false;
            }
		}

		setIsViewable(true);

		return true;
	}

	/**
	 * Set the viewability property of this node
	 *
	 * @param viewable boolean value to set
	 */
	public void setIsViewable(boolean viewable) {
		if (viewable) {
            m_propList.set("_isViewable",1);
		} else {
            m_propList.set("_isViewable",0);
		}
	}

	/**
	 * Returns whether this node is constrained
	 *
	 * @return true if the constrained flag is set on this node
	 */
	public boolean getIsConstrained() {
		try {
			if (!m_propList.exist("_isConstrained"))
				return false;
			int val = m_propList.getInt("_isConstrained");
			if (val <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (BadTypeException bte) {
			log.error("bad type for getIsConstrained");
		}
		return false;
	}

	/**
	 * Set the constraint status of this item
	 *
	 * @param constrained boolean value to set
	 */
	public void setIsConstrained(boolean constrained) {
		if (constrained) {
            m_propList.set("_isConstrained",1);
		} else {
            m_propList.set("_isConstrained",0);
		}
	}

	/**
	 * Set constraint type
	 * @param type int representing constraint type
	 */
	public void setConstraintType(int type) {
		m_propList.set("_constraintType", type);
	}

	/**
	 * Returns constraint type (2 if none is set)
	 */
	public int getConstraintType() {
		// 2 is the value returned when no type is stored or the stored type is bad.
		int val = 2;
		try {
			if (m_propList.exist("_constraintType")) {
				val = m_propList.getInt("_constraintType");
			}
		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintType");
		}
		return val;
	}

	/**
	 * Should this node be ignored in the quote request. If yes, user can choose
	 * the option, but for ERP purposes, node will not be included
	 *
	 * @return true if should be ignored in quote
	 */
	public boolean getIgnoreInQuote() {
		try {
			String v = m_propList.getString("UI: IGNORE IN QUOTE");
            if (v != null && (v.equalsIgnoreCase("TRUE") || v.equalsIgnoreCase("YES"))) {
				return true;
			}
		} catch (BadTypeException bte) {
			log.error("bad type for getIgnoreInQuote");
		}
		return false;
	}

	/**
	 * Should this node be listed in the summary even when it is ignored in the quote.
	 *
	 * @return true if the "UI: SHOW IN SUMMARY" property is true or yes
	 */
	public boolean getShowInSummary() {
		try {
			String v = m_propList.getString("UI: SHOW IN SUMMARY");
			return v != null && (v.equalsIgnoreCase("TRUE") || v.equalsIgnoreCase("YES"));
		} catch (BadTypeException bte) {
			log.error("bad type for getShowInSummary");
		}
		return false;
	}

	/**
	 * Returns the lead time num days from today that this item should be available
	 *
	 * @return lead time in terms of days from today this item is estimated to be available
	 */
	public double getLeadTime() {
	    double leadTime = 0;
		try {
			// A missing property's result depends on getDouble; leadTime is 0 only when a
			// BadTypeException is thrown.
			return m_propList.getDouble("UI: LEAD TIME");
		} catch (BadTypeException bte) {
			log.error("bad type for getLeadTime");
		}
		return leadTime;
	}

	/**
	 * For selectable items and option classes, determines the quantity of this
	 * node added to the configuration. For an option class, this could be 0 - 1
     * (for a single selector class) or 0 - many (for multiple selector class)
	 *
	 * @return quantity for this node
	 */
	public int getQuantity() {
		try {
			return m_propList.getInt("_quantity");
		} catch (BadTypeException bte) {
			log.error("bad type for getQuantity");
		}
		return 0;
	}

	/**
	 * Set the quantity for this item
	 *
	 * @param q quantity to set
	 */
	public void setQuantity(int q) {
		m_propList.set("_quantity",q);
	}

	/**
	 * Is this the default item for the option class it is in?
	 *
	 * @return true if the default items
	 */
	public boolean getIsDefaultItem() {
		if (m_propList.exist("UI: DEFAULT SELECTION")) {
			try {
				String v = m_propList.getString("UI: DEFAULT SELECTION");
                if (v != null && (v.equalsIgnoreCase("TRUE") || v.equalsIgnoreCase("YES"))) {
					return true;
				}
			} catch (BadTypeException bte) {
				log.error("bad type for getIsDefaultItem");
			}
		}
		return false;
	}

	/**
	 * Get the last modified date a the internal representation of this item
	 *
	 * @return last modified date
	 */
	public long getLastModified() {
		Long ret = null;
		IProperty prop = m_propList.get("_lastModifiedDate");
		if (prop != null)
			ret = ((Long) prop.getValue());
		else
			log.error("bad type for getLastModified");
		return (ret == null ? 0 : ret.longValue());
	}

	/**
	 * Set the last modified date
	 *
	 * @param d last modified date value
	 */
	public void setLastModified(long d) {
		// 4 is the date property type
		m_propList.set("_lastModifiedDate", new Long(d), 4);
	}

	/**
	 * Get the ratio for this item
	 *
	 * @return this is the actual ratio (scaled by any scaling factors based on a class)
	 */
	public double getRatio() {
		double ratio = 1.0;
		try {
			Double ratioDouble = getNumericProperty("_ratio");
			if (ratioDouble != null) {
				ratio = ratioDouble.doubleValue();
			}
		} catch (BadTypeException bte) {
			log.error("bad type for getRatio");
		} catch (Exception e) {
			log.error("Error in getting Ratio " +e.getMessage());
		}
		return ratio;
	}

	/**
	 * Set the ratio value for this node
	 *
	 * @param r Ratio to set
	 */
	public void setRatio(double r) {
		// Removed first, probably so that any previously stored type is not reused for the new
		// double.
		m_propList.remove("_ratio");
		m_propList.set("_ratio", r);
	}

	/**
	 * Get the raw ratio, not scaled through the class, for this item
	 *
	 * @return unscaled ratio on this item
	 */
	public double getRawRatio() {
		double ratio = 1.0;
		try {
			if (m_propList.exist("_rawRatio")) {
				ratio = getNumericProperty("_rawRatio").doubleValue();
			}
		} catch (BadTypeException bte) {
			log.error("bad type for getRawRatio");
		} catch (Exception e) {
			log.error("Error in getting raw Ratio " +e.getMessage());
		}
		return ratio;
	}

	/**
	 * Set the unscaled ratio on this item
	 *
	 * @param r raw ratio to set
	 */
	public void setRawRatio(double r) {
		m_propList.set("_rawRatio", r);
	}

	/**
	 * Get the start date for this item when combined with the configurator
     * methodology for handling time phased models. The start date (and end date)
     * limit the time that this item is valid in a configuration
     *
	 * @return start date on when this option is valid on an option class
	 */
	public long getStartDate() {
		try {
			// Dates are stored as decimal strings of epoch milliseconds. A non-numeric value
			// throws NumberFormatException, which is not caught here.
			String v = m_propList.getString("_startDate");
			if (v == null)
				return 0;
			else
				return Long.parseLong(v);
		} catch (BadTypeException bte) {
			log.error("bad type for getStartDate");
		}
		return 0;
	}

	/**
	 * Set the start date
	 *
	 * @param date Start date to set on this option
	 */
	public void setStartDate(long date) {
		m_propList.set("_startDate", Long.toString(date));
	}

	/**
	 * Get the end date on this item (for time phased calculations)
     *
	 * @return End date on this option (valid only if its pected parent or grandparent is also time phased and this 
     * node falls between start and end dates specified by that parent or grand parent).
	 */
	public long getEndDate() {
		try {
			String v = m_propList.getString("_endDate");
			if (v == null)
				return 0;
			else
				return Long.parseLong(v);
		} catch (BadTypeException bte) {
			log.error("bad type for getEndDate");
		}
		return 0;
	}

	/**
	 * Set the end date on this node for time phased processing
	 *
	 * @param date End date to set on this option
	 */
	public void setEndDate(long date) {
		m_propList.set("_endDate", Long.toString(date));
	}

	/**
	 * Get the built-in constraint message
     *
	 * @return message if any (null otherwise)
	 */
	public String getConstraintMessage() {
		try {
			String v = m_propList.getString("_constraintMessage");
			if (v == null)
				return null;
			else
				return v;
		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintMessage");
		}
		return null;
	}

	/**
	 * Set the built-in constraint message
	 *
	 * @param message Constraint message to set
	 */
	public void setConstraintMessage(String message) {
		m_propList.set("_constraintMessage", message);
	}

	/**
	 * Get the constraint tables
	 * @return list of constraint tables (as specified in the original configuration metadata). This list
     * contains strings representing the names of the tables associated with the node
	 */
	public ArrayList getConstraintTables() {
		return m_constraintTables;
	}

	/**
	 * Set the constraint tables on this node
	 *
	 * @param tables list of constraint union tables names to set (strings)
	 */
	public void setConstraintTables(ArrayList tables) {
		m_constraintTables = tables;
	}

	/**
	 * Returns number of constraint tables
	 * @return number of constraint tables associated with item
	 */
	public int getConstraintTableCount() {
		try {
			if (!m_propList.exist("_constraintCount")
				|| m_propList.get("_constraintCount").getType() != 3)
				return 0;
			return m_propList.getInt("_constraintCount");
		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintTableCount");
		}
		return 0;
	}

	/**
	 * Get name of specified constraint table
	 *
	 * @param i zero-base table number
     *
	 * @return String name of constraint table (or null if this doesn't exist)
	 */
	public String getConstraintTableName(int i) throws IndexOutOfBoundsException {
		String propName = "_constraintName" + i;
		try {
			if (!m_propList.exist(propName)
				|| m_propList.get(propName).getType() != 0) {
				return null;
			}
			return m_propList.getString(propName);
		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintTableName");
		}
		return null;
	}


	/**
	 * Returns whether the constraint table is valid at this time
	 *
     * 
	 * @param i zero-base table number
     *
	 * @return true if the table is valid
	 */
	public boolean isConstraintTableValid(int i) {

		String startDatePropName = "_constraintStartDate" + i;
		String endDatePropName = "_constraintEndDate" + i;
		String startDate = null;
		String endDate = null;


		try {

			// The start date is read only if both dates exist and are strings. The end date is
			// read regardless, and if it is absent the result rests on getString.
			if ((m_propList.exist(startDatePropName)
			    && m_propList.exist(endDatePropName)) &&
			    (m_propList.get(startDatePropName).getType() == 0
			    && m_propList.get(endDatePropName).getType() == 0) )
			{
				startDate =
					m_propList.getString(startDatePropName);
			}
			endDate = m_propList.getString(endDatePropName);

		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintTableName");
		}

		return isDateValid(startDate,endDate);

	}

	public long getConstraintTableStart(int i) {

		String propertyName = "_constraintStartDate" + i;
		String dateStr = null;
		long ret = 0;
		try {
			Date d = null;
			if (m_propList.exist(propertyName)
				&& m_propList.get(propertyName).getType() == 0) {
				dateStr =
					m_propList.getString("_constraintStartDate" + i);
				// Parsed as "yyyy-MM-dd" in the default time zone, so the result is local midnight
				// of that day.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				d = df.parse(dateStr);
				ret = d.getTime();
			}

		} catch (Exception bte) {
			log.error("exception getting contraint table start",bte);
		}
		return ret;
	}


	public long getConstraintTableEnd(int i) {

		String propertyName = "_constraintEndDate" + i;
		String dateStr = null;
		long ret = 0;
		try {
			Date d = null;
			if (m_propList.exist(propertyName)
				&& m_propList.get(propertyName).getType() == 0) {
				dateStr =
					m_propList.getString(propertyName);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				d = df.parse(dateStr);
			  ret = d.getTime();
			}
		} catch (Exception bte) {
			log.error("exception getting contraint table end",bte);
		}
		return ret;

	}


	/**
	 * A blank or missing start or end date means the table is always valid. Otherwise validity is
	 * strictly between the two midnights, so the end day itself is excluded.
	 */
	private boolean isDateValid(String startDate, String endDate) {


		boolean retVal = false;

		if (null == startDate
		    || startDate.trim().length() == 0)
		   return true;
		if ((null == endDate)
		    || endDate.trim().length() == 0) return true;

		long currentTime = System.currentTimeMillis();
		long startTime = 0;
		long endTime = 0;
		Date d = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			d = df.parse(startDate);
			startTime = d.getTime();
			d = df.parse(endDate);
			endTime = d.getTime();
		} catch (ParseException pe) {
			log.error("couldn't parse start date" +pe.getMessage());
			pe.printStackTrace();
		}

		retVal =
			(startTime < currentTime && currentTime < endTime);

		return retVal;

	}


	/**
	 * Returns message type for the constraint message associated with the table
	 *
	 * @param i zero-based table number
	 *
	 * @return message type, or 0 if none is set
	 */
	public int getConstraintTableMessageType(int i) throws IndexOutOfBoundsException {
		String propName = "_constraintType" + i;
		try {
			if (!m_propList.exist(propName)
				|| m_propList.get(propName).getType() != 3) {
				return 0;
			}
			return m_propList.getInt(propName);
		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintTableMessageType");
		}
		return 0;
	}

	/**
	 * Get the constraint table message associated with the table
	 *
	 * @param i zero-based table number
	 *
	 * @return message associated with the table
	 */
	public String getConstraintTableMessage(int i) throws IndexOutOfBoundsException {
		String propName = "_constraintMessage" + i;
		try {
			if (!m_propList.exist(propName)
				|| m_propList.get(propName).getType() != 0) {
				return null;
			}
			return m_propList.getString(propName);
		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintTableMessage");
		}
		return null;
	}

	/**
	 * The "size" of the specified constraint table. Size is used to parse the inverse of a bit mask
	 *
	 * @param i zero-based table number
	 *
	 * @return Size of the specified constraint table (which corresponds to the length of the "bit masks")
	 */
	public int getConstraintTableSize(int i) throws IndexOutOfBoundsException {
		String propName = "_constraintSize" + i;
		try {
			if (!m_propList.exist(propName)
				|| m_propList.get(propName).getType() != 3) {
				return 0;
			}
			return m_propList.getInt(propName);
		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintTableSize");
		}
		return 0;
	}

	/**
	 * The "domain" of the specified constraint table (the "column" titles)

	 * @param i zero-based table number
	 *
	 * @return list of Strings (or null if there is no domain associated with the table
	 */
	public ArrayList getConstraintTableDomain(int i)
		throws IndexOutOfBoundsException {
		String propName = "_constraintDomain" + i;
		ArrayList ret = null;
		try {
			if (m_propList.exist(propName)
				&& m_propList.get(propName).getType()
					== 2) {
				IListType t = m_propList.getList(propName);
				List l = t.getValues();
				ret = new ArrayList(l.size());
				for (int j = 0; j < l.size(); j++) {
					ret.add(l.get(j));
				}
			}
		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintTableDomain");
		}
		return ret;
	}

	/**
	  * Get the inclusion table (as a list of BitSets)
     * This corresponds to the <b>GOOD</b> combinations in the table
	  *
	  * @param i the constraint table number
	  *
	  * @return List of BitSets indicating which columns matter for the specific row
	  */
	public ArrayList getConstraintTableInclusions(int i) throws IndexOutOfBoundsException {
		String propName = "_constraintInclusions" + i;
		ArrayList ret = null;
		int size = getConstraintTableSize(i);
		try {
			if (m_propList.exist(propName)
				&& m_propList.get(propName).getType()
					== 2) {
				IListType t = m_propList.getList(propName);
				List l = t.getValues();
				ret = new ArrayList(l.size());
				for (int j = 0; j < l.size(); j++) {
					String bitvector = (String)l.get(j);
					// Character k set to '1' sets bit k, so the leftmost character is bit 0. For
					// example, "101" sets bits 0 and 2. size is only a capacity hint.
					BitSet constraintRow = new BitSet(size);
					for (int k = 0; k < bitvector.length(); k++) {
					  	if (bitvector.charAt(k) == '1')
						{
							constraintRow.set(k);
						}
					}
					ret.add(constraintRow);
				}
			}
		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintTableInclusions");
		}
		return ret;
	}

	/**
	 * Get the exclusion table (as a lit of BitSets)
     * This corresponds to the BAD combinations in the table
	 *
	 * @param i table number
	 *
	 * @return Return the exclusion table
	 */
	public ArrayList getConstraintTableExclusions(int i) throws IndexOutOfBoundsException {
		String propName = "_constraintExclusions" + i;
		ArrayList ret = null;
		int size = getConstraintTableSize(i);
		try {
			if (m_propList.exist(propName)
				&& m_propList.get(propName).getType()
					== 2) {
				IListType t = m_propList.getList(propName);
				List l = t.getValues();
				ret = new ArrayList(l.size());
				for (int j = 0; j < l.size(); j++) {
					String bitvector = (String)l.get(j);
					BitSet constraintRow = new BitSet(size);
					for (int k = 0; k < bitvector.length(); k++) {
					  	if (bitvector.charAt(k) == '1')
						{
							constraintRow.set(k);
						}
					}
					ret.add(constraintRow);
				}
			}
		} catch (BadTypeException bte) {
			log.error("bad type for getConstraintTableExclusions");
		}
		return ret;
	}

	/**
	 * Get the aux price list
	 *
	 * @return Return the configuration's delta price user defined
	 * list of value object - if any.
	 */
    public List getAuxPrices()
    {
	return m_auxPrices;
    }

    /**
	 * Set the aux price list
	 *
	 * @param auxPrices - user defined list object
	 *
	 */

    public void setAuxPrices(List auxPrices)
    {
	m_auxPrices = auxPrices;
    }


    /**
	 * Get the tiered price list
	 *
	 * @return Return the configuration's delta price user defined
	 * list of value object - if any.
	 */
    public List getTieredPrices()
    {
	return m_tieredPrices;
    }

    /**
	 * Set the tiered price list
	 *
	 * @param tieredPrices - user defined list object
	 *
	 */

    public void setTieredPrices(List tieredPrices)
    {
	m_tieredPrices = tieredPrices;
	}

    private ArrayList buildKeys(Set s) {
        ArrayList ret = new ArrayList();
        Iterator i = s.iterator();
        while (i.hasNext()) {
            Object v = null;
            try {
                v = i.next();
                ret.add(v);
            } catch (Exception e) {log.error("exception building keys", e);}
        }
        return ret;
    }


	/**
	 *
     * Reset settings about this item bean. Includes removing all dynamic properties,
     * removing all data object references and removing price list information
     *
	 */
	public void reset() {
		// The return value is unused.
		getFullName();
		// remove all the dynamic data from this node
		ArrayList keys = new ArrayList(m_propList.keySet());
		int size = keys.size();
		m_auxPrices = null;
		m_tieredPrices = null;
		for(int i = size-1; i >= 0; i--)
		{
			String nextKey = (String)keys.get(i);
		    ConfigProperty nextProp = (ConfigProperty)m_propList.get(nextKey);
		    if (null != nextProp) {
			if (nextProp.isTransient())
			{
			    m_propList.remove(nextKey);
			}
			else
			{
			    nextProp.reset();
			}
		    }
		}

		m_promotionBean=null;
	}

	/**
	 *
     * Make a clone of the item bean
     * This is the default clone function which does nothing
     *
	 * @return null in this base implementation
     *
	 */
	public Object clone() {
		// do nothing - sub-classes should override
		return null;
	}

	/**
	 * Each rule is cloned. A rule that fails to clone is skipped and the rest are still copied. A
	 * null input gives null.
	 */
	private ArrayList cloneRules(ArrayList rules) {
		ArrayList ret = null;
		if (rules != null) {
			int size = rules.size();
			ret = new ArrayList();
			for (int i = 0; i < size; i++) {
				IRule rule = null;
				try {
					rule = (IRule)rules.get(i);
					ret.add(rule.clone());
				} catch (Exception e) {
					e.printStackTrace();
					log.info("Uh oh");
				}
			}
		}
		return ret;
	}

	/**
	 *
     * Clones member of the abstract class but is not a function of the interface.
     * The cloned data is copied into the clone bean object
     *
	 * @param clone dest object to clone
     *
	 */
	public void cloneMembers(AbstractItemBean clone) {
		ArrayList rulesList = cloneRules(this.getRulesList());
		// The property list is cloned, but the constraint table list is shared with the clone, not
		// copied.
		clone.setProperties((IPropertyList) this.getProperties().clone());
		clone.addRules(rulesList);
		clone.setId(this.getId());
		clone.setConstraintTables(this.getConstraintTables());
		return;
	}


	/*
	 * Check whether specified property exists...subclasses may override to do any necessary steps
	 */
	public boolean exists(String propName) {
		return getProperties().exist(propName);
	}

    /**
     * The base implementation returns null.
     */
    public ArrayList getTieredPrices(ArrayList quantities, int numTiers) {
	return null;
    }

    /**
     * Every tier must have MIN, MAX and PRICE, none of them negative. Only tier 0 may omit MIN,
     * and only the last tier (tierDiff == 1) may omit MAX. Any other gap fails the check.
     */
    public boolean checkTieredPrices(int numTiers) {

	try {
	    for(int i = 0; i < numTiers; i++)
	    {
		// This is 1 exactly on the last tier. For example, with numTiers 3, the tier i == 2 has
		// tierDiff 1.
		int tierDiff = numTiers - i;

		Double minVal = this.getNumericProperty("UI: TIER" + i + " MIN");
		Double maxVal = this.getNumericProperty("UI: TIER" + i + " MAX");
		Double priceVal = this.getNumericProperty("UI: TIER" + i + " PRICE");
		if (minVal != null && maxVal != null && priceVal != null)
		{
					if ((minVal.doubleValue() < 0 ) ||
					    (maxVal.doubleValue() < 0 ) ||
					    (priceVal.doubleValue() < 0))
						return false;
					System.out.println("minVal = " + minVal.intValue());
					System.out.println("maxVal = " + maxVal.intValue());
					System.out.println("priceVal = " + priceVal.intValue());
		}
		else if (minVal == null && maxVal != null && i == 0)
		{
			// first tier may have no minimum
		}
		else if (minVal != null && maxVal == null && tierDiff == 1)
		{
			// last tier may have no maximum
		}
		else return false;
	    }
	    return true;
	} catch (BadTypeException bte) {
	    log.error("Bad Property Type");
	    return false;
	}
    }

	public String getHelpMeDecideText() {
		String helpText = "";
		String propPrefix = "UI: HELP TEXT";
		// Joins "UI: HELP TEXT0" through "UI: HELP TEXT5" in order, skipping any that are missing.
		// If none exist, the result is empty.
		for (int i = 0; i < 6; i++) {
			String propName = propPrefix + i;
			String strValue = null;
			strValue = getStringProperty(propName);
			if (strValue != null) {
				helpText = helpText + strValue;
			}
		}
		return helpText;
	}

}
