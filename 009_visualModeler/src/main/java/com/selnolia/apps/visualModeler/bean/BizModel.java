package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.pricingMgr.IPriceTypeHelper;
import com.selnolia.api.apps.visualModeler.IBizConfigList;
import com.selnolia.api.apps.visualModeler.IBizConfigListValue;
import com.selnolia.api.apps.visualModeler.IBizConstraintWriter;
import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizItemRule;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizModelGroupsAndModels;
import com.selnolia.api.apps.visualModeler.IBizModelTab;
import com.selnolia.api.apps.visualModeler.IBizModelTabList;
import com.selnolia.api.apps.visualModeler.IBizPropValue;
import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.apps.visualModeler.IBizRule;
import com.selnolia.api.apps.visualModeler.IBizVersion;
import com.selnolia.api.apps.visualModeler.ICompilationPlugin;
import com.selnolia.api.apps.visualModeler.ICompileContext;
import com.selnolia.api.apps.visualModeler.ICondition;
import com.selnolia.api.apps.visualModeler.IGetLocationRules;
import com.selnolia.api.apps.visualModeler.IPresConfigList;
import com.selnolia.api.apps.visualModeler.IPresItem;
import com.selnolia.api.apps.visualModeler.IPresProperty;
import com.selnolia.api.apps.visualModeler.IPresRule;
import com.selnolia.api.apps.visualModeler.IPresVersion;
import com.selnolia.api.apps.visualModeler.IProductInfoContainer;
import com.selnolia.api.apps.visualModeler.IProductInformation;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.InvalidBizobjException;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.apps.configurator.util.SortedArrayList;
import com.selnolia.apps.visualModeler.translate.Translator;
import com.selnolia.apps.visualModeler.util.FilePathConstructor;
import com.selnolia.apps.visualModeler.util.UtilityFunctions;
import com.selnolia.apps.visualModeler.util.VMConstants;
import com.selnolia.appservices.rulesEngine.ListType;
import com.selnolia.bean.simple.ConfigListBean;
import com.selnolia.bean.simple.ConfigListListBean;
import com.selnolia.bean.simple.ConfigRuleBean;
import com.selnolia.bean.simple.ConfigRuleListBean;
import com.selnolia.bean.simple.ConfigVersionBean;
import com.selnolia.bean.simple.ConfigVersionListBean;
import com.selnolia.bean.simple.IAccModelsAndSubassemblies;
import com.selnolia.bean.simple.IRdModelsAndSubassemblies;
import com.selnolia.bean.simple.ItemRuleBean;
import com.selnolia.bean.simple.ItemRuleListBean;
import com.selnolia.bean.simple.ItemsBean;
import com.selnolia.bean.simple.ItemsListBean;
import com.selnolia.bean.simple.ModelGroupsAndModelsBean;
import com.selnolia.bean.simple.ModelsAndSubassembliesBean;
import com.selnolia.bean.simple.PropertyBean;
import com.selnolia.bean.simple.PropertyListBean;
import com.selnolia.bean.simple.PropertyValueBean;
import com.selnolia.bean.simple.PropertyValueListBean;
import com.selnolia.bean.simple.RuleActionBean;
import com.selnolia.bean.simple.RuleActionItemBean;
import com.selnolia.bean.simple.RuleActionItemListBean;
import com.selnolia.bean.simple.RuleActionListBean;
import com.selnolia.bean.simple.RuleFragmentBean;
import com.selnolia.bean.simple.RuleFragmentListBean;
import com.selnolia.dcm.core.SelnoliaAppEnv;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Wrapper for the ModelsAndSubassembliesBean, with caches for properties, lists and rules.
 */
public class BizModel extends BizCmgtElement implements IBizModel {
	protected static final Logger log = Logger.getLogger(BizModel.class);
	protected Map m_productInfoMap = null;

	/**
	 * Creates an empty BizModel to be populated with a setModelBean() or load() call.
	 */
	public BizModel() throws ICCException {
		m_modelBean = (ModelsAndSubassembliesBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelsAndSubassembliesBean");
		// as the object is empty, no properties or versions
		propDefs = null;
		versions = null;
		rules = null;
		lists = null;
	}

	/**
	 * Creates a BizModel for the given modelId. If id is null, this BizModel is empty.
	 */
	public BizModel(Long id) throws ICCException {
		m_modelBean = (ModelsAndSubassembliesBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelsAndSubassembliesBean");
		if (id != null) {
			this.load(id);
		}
		// caches are not loaded yet
		propDefs = null;
		versions = null;
		rules = null;
		lists = null;
	}

	/**
	 * Creates and persists a new BizModel with the given attributes.
	 */
	public BizModel(String name, String description, Long modelType, Long parentId) throws ICCException {
		m_modelBean = (ModelsAndSubassembliesBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelsAndSubassembliesBean");
		m_modelBean.setName(name);
		m_modelBean.setDescription(description);
		m_modelBean.setModelType(modelType);
		m_modelBean.setParentKey(parentId);
		create();
		// as the new object has no properties or versions
		propDefs = null;
		versions = null;
		rules = null;
		lists = null;
	}

	/**
	 * Loads the BizModel with the specified ID.
	 * 
	 * @param id
	 *          identifies a model
	 * @exception ICCException
	 */
	public int load(Long id) throws ICCException {
		DataContext dc = new DataContext();
		// Keys of zero or below are rejected with -1 and the bean is left untouched.
		if (id.longValue() > 0) {
			m_modelBean.setModelKey(id);
			try {
				m_modelBean.restore(dc, null);
			} catch (InvalidBizobjException e) {
				throw new ICCException(e);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Loads the BizModel with the specified modelPath. modelPath is a period-delimited
	 * modelgroup-model hierarchy such as Catalog.Computer.Laptop. The path should be relative to the
	 * root model group.
	 * 
	 * @param modelPath
	 * @exception ICCException
	 */
	public int load(String modelPath) throws ICCException {
		if (modelPath == null || modelPath.length() == 0)
			return -1;

		IBizModelGroup root = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class);
		root = root.getRootModelGroup();
		StringTokenizer st = new StringTokenizer(modelPath, ".");
		String token;
		boolean bfirstToken = true;
		// loop through the tokens
		while (st.hasMoreTokens()) {
			token = st.nextToken();

			// A leading token equal to the root group's name is skipped, so paths work with or
			// without it. A path of only that name then throws, because no token follows.
			if (bfirstToken) {
				// check if the first token is the name of the modelgroup
				if (root.getName().equals(token)) {
					token = st.nextToken();
				}
				bfirstToken = false;
			}

			// Every token but the last must name a model group. The last must name a model
			// directly under the group reached.
			if (st.hasMoreTokens()) { // not the last element, must be
				// modelgroup
				IBizModelGroup temp = root.findModelGroup(token);
				if (temp == null) { // cant find the specified subgroup, not
					// found
					return -1;
				} else {
					root = temp; // keep scanning the tree
				}
			} else { // last token, could be either a modelgroup or model
				IBizModel result = root.findModel(token);
				if (result != null) { // found the model, do the load
					this.load(result.getId());
					return 0;
				} else {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Updates the BizModel BO, attached with this BO.
	 * 
	 * @exception ICCException
	 */
	public int update() throws ICCException {
		DataContext dc = new DataContext();
		m_modelBean.persist(dc);
		return 0;
	}

	/**
	 * Creates the BizModel BO, attached with this BO.
	 * 
	 * @exception ICCException
	 */
	public int create() throws ICCException {
		DataContext dc = new DataContext();
		m_modelBean.persist(dc);
		return 0;
	}

	/**
	 * Removes the BizModel, attached with this BO.
	 * 
	 * @exception ICCException
	 */
	public int remove() throws ICCException {
		// Nothing is removed while any item still uses this model as a subassembly.
		if (okToDelete()) {
			DataContext dc = new DataContext();
			// Versions, rules, properties and lists go before the model row. The cached lists are
			// used, so anything added without the cache may be left behind.
			ArrayList versions = getVersions();
			Iterator i = versions.iterator();
			while (i.hasNext()) {
				IBizVersion ver = (IBizVersion) i.next();
				ver.remove();
			}
			ArrayList rules = getRules();
			Iterator j = rules.iterator();
			while (j.hasNext()) {
				IBizRule r = (IBizRule) j.next();
				r.remove();
			}
			ArrayList propdefs = getProperties();
			Iterator k = propdefs.iterator();
			while (k.hasNext()) {
				IBizProperty p = (IBizProperty) k.next();
				p.remove();
			}
			ArrayList listDefs = getLists();
			Iterator n = listDefs.iterator();
			while (n.hasNext()) {
				IBizConfigList l = (IBizConfigList) n.next();
				l.remove();
			}

			m_modelBean.erase();
			m_modelBean.persist(dc);

			// reset the state (reset the business object)
			m_modelBean = (ModelsAndSubassembliesBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ModelsAndSubassembliesBean");
			return 0;
		} else {
			return -1; // skip, can't delete
		}
	}

	/**
	 * Write the model to an XML using the built in XML writer.
	 */
	public void toXML(StringBuffer outBuffer, int aIndent) throws ICCException {
		toXML(outBuffer, aIndent, null);
	}

	/**
	 * Write the model to an XML using the built in XML writer using the given locale -- the locale sets
	 * the language used to write out displayable strings, NOT the language used to write out the model.
	 * 
	 * @param locale
	 *          the locale code (en_US) used to set the language used in the XML
	 */
	public void toXML(StringBuffer outBuffer, int aIndent, String locale) throws ICCException {
		IPriceTypeHelper pth = (IPriceTypeHelper) OMWrapper.getObject(IPriceTypeHelper.class);
		ICompileContext cc = (ICompileContext) OMWrapper.getObject(ICompileContext.class);
		ArrayList props, itemList, propValList, itemRuleList, rootItemList, propvals;

		log.debug("Writing model and attrib");
		// Write out the Model attributes
		ArrayList priceTypeNames = pth.getPriceTypePropertyNames();
		IBizItem rootItem = (IBizItem) this.getRootItem();
		// With a locale, the root item is reloaded so the localized name and description are read
		// in that language before the model header is written.
		if (locale != null) {
			rootItem.setLocaleName(locale);
			rootItem.load(rootItem.getId());
		}

		outBuffer.append("\n").append(getIndentation(aIndent));
		outBuffer.append("<model id=\"").append(rootItem.getId()).append("\" ");
		outBuffer.append("name=\"").append(this.escapeXML(rootItem.getItemName(), true)).append("\" ");
		outBuffer.append(" partid=\"").append(this.escapeXML(rootItem.getItemBean().getSKU(), true)).append("\" ");
		outBuffer.append(" type=\"").append(rootItem.getItemType().intValue()).append("\" ");
		outBuffer.append("begindate=\"").append(this.formatTS(rootItem.getItemBean().getStartDate())).append("\" ");
		outBuffer.append("enddate=\"").append(this.formatTS(rootItem.getItemBean().getEndDate())).append("\" ");
		outBuffer.append("description=\"").append(this.escapeXML(rootItem.getItemBean().getItemDescription(), true)).append("\"> ");
		log.debug("Retrieving properties, items, propvals");
		props = this.getPropertiesInScope();
		itemList = this.getAllItems();
		propValList = this.getAllPropVals();
		itemRuleList = this.getAllItemRules();
		rootItemList = new ArrayList();
		propvals = this.getPropVals();

		// The compile context gets the same list objects. The product placeholders added to them
		// below are therefore also seen by the context and by the child items written later.
		cc.setPropertiesInScope(props);
		cc.setItemList(itemList);
		cc.setPropValList(propValList);
		cc.setItemRuleList(itemRuleList);
		cc.setRootItemList(rootItemList);
		cc.setModelGroupsAndModelsMap(modelGroupsAndModelsMap);

		// add the root item to the itemlist
		rootItemList.add(this.getRootItem());

		// Add the product information to the propvals
		addProductProperties(itemList, propValList, props);

		// Add the product information to the rootitem propvals
		addProductProperties(rootItemList, propvals, props);

		// Write out the property list first
		log.debug("Writing properties");
		for (int i = 0; i < props.size(); i++) {
			IBizProperty p = (IBizProperty) props.get(i);
			p.toXML(outBuffer, aIndent + 1, cc);
		}

		try {
			customProperties = (ICompilationPlugin) OMWrapper.getObject(ICompilationPlugin.class);
		} catch (ObjMgrException e) {
			customProperties = null;
		}
		// And now get the custom properties and write them out.
		if (customProperties != null) {
			ArrayList customPropDefn = customProperties.getPropertyDefinitions(cc);
			for (int i = 0; (customPropDefn != null) && (i < customPropDefn.size()); i++) {
				IProperty propDefn = (IProperty) customPropDefn.get(i);
				outBuffer.append("\n").append(getIndentation(aIndent + 1));
				outBuffer.append("    <property id=\"").append(this.escapeXML(propDefn.getName())).append("\" ");
				outBuffer.append("name=\"").append(this.escapeXML(propDefn.getName())).append("\" ");
				// The numeric property type indexes PROPERTY_TYPE_TEXT directly, so a type outside
				// that array throws.
				outBuffer.append("type=\"").append(this.escapeXML(VMConstants.PROPERTY_TYPE_TEXT[propDefn.getType()])).append("\" ");
				// An item type of 0 marks the root as global scope. Every other type writes the
				// custom property as local.
				if (rootItem.getItemType().longValue() == 0) {
					outBuffer.append("scope='global' ");
				} else {
					outBuffer.append("scope='local' ");
				}
				outBuffer.append("defaultValue=\"\" />");
			}
		}

		// Write out properties generated for constraint table
		IBizConstraintWriter constraintWriter = new BizConstraintWriter(this, cc);
		IBizModelTabList tabList = (IBizModelTabList) OMWrapper.getObject(IBizModelTabList.class, this.getRootItem().getId());
		constraintWriter.propertiesToXML(outBuffer, aIndent + 1);

		// The per-tab property ids use the tab's position (_tabMembers0, _tabMembers1, ...). The
		// list names at 430 and the propvals at 492 must use the same index order.
		if (tabList.getModelTabCount() > 0) {
			ArrayList tabs = tabList.getModelTabList();

			// add properties for tab members list
			// first master list
			outBuffer.append("    <property id='_modelTabs' name='_modelTabs' type='list' defaultvalue=''/>\n");
			// then master text list
			outBuffer.append("    <property id='_modelTabsText' name='_modelTabsText' type='list' defaultvalue=''/>\n");
			// and finally, list for membership for each tab
			for (int i = 0; i < tabs.size(); i++) {
				IBizModelTab aTab = (IBizModelTab) tabs.get(i);
				outBuffer.append("    <property id='_tabMembers").append(i).append("' name='_tabMembers").append(i).append("' type='list' defaultvalue=''/>\n");
			}
		}

		// add property of type list to hold defined price types
		outBuffer.append("    <property id='_definedPriceTypes' name='_definedPriceTypes' type='list' defaultvalue=''/>\n");

		// Get and write out the list definitions
		log.debug("Writing lists");
		log.debug("    get lists used in model");
		ArrayList lists = getListsUsedInModel();
		log.debug("    write out the lists");
		for (int i = 0; i < lists.size(); i++) {
			IBizConfigList c = (IBizConfigList) lists.get(i);
			c.toXML(outBuffer, aIndent + 1);
		}

		// Add list entries for the construct table
		log.debug("Writing constraint table lists");
		constraintWriter.listsToXML(outBuffer, aIndent + 1);

		// now add the lists that hold the model tab data
		log.debug("Writing tabs");
		if (tabList.getModelTabCount() > 0) {
			ArrayList tabs = tabList.getModelTabList();
			int i;
			IBizModelTab aTab;
			ArrayList tabItems;
			// first add master list of tab names
			outBuffer.append("    <list name='_modelTabsList'>\n");
			for (i = 0; i < tabs.size(); i++) {
				aTab = (IBizModelTab) tabs.get(i);
				outBuffer.append("        ").append(escapeXML(aTab.getTabName())).append("\n");
			}
			outBuffer.append("    </list>\n");
			// then add master list of tab text
			outBuffer.append("    <list name='_modelTabsTextList'>\n");
			for (i = 0; i < tabs.size(); i++) {
				aTab = (IBizModelTab) tabs.get(i);
				String guidingText = aTab.getTabGuidingText();
				if (guidingText == null || guidingText.length() == 0) {
					guidingText = "None";
				}
				outBuffer.append("        ").append(escapeXML(guidingText)).append("\n");
			}
			outBuffer.append("    </list>\n");
			// and finally, store the list of assigned items for each tab
			for (i = 0; i < tabs.size(); i++) {
				aTab = (IBizModelTab) tabs.get(i);
				tabItems = aTab.getModelTabsAssignedItems();
				outBuffer.append("    <list name='_tabMembersList").append(i).append("'>\n");
				for (int j = 0; j < tabItems.size(); j++) {
					IBizItem anItem = (IBizItem) tabItems.get(j);
					String itemPath = anItem.getPath();
					outBuffer.append("        ").append(escapeXML(itemPath)).append("\n");
				}
				outBuffer.append("    </list>\n");
			}
		}

		// add the list having the defined price types
		log.debug("Writing price type names");
		// The _definedPriceTypes property is always declared, but its list and propval are written
		// only when at least one price type name exists.
		if (priceTypeNames != null && priceTypeNames.size() > 0) {
			outBuffer.append("    <list name='_definedPriceTypesList'>\n");
			for (int i = 0; i < priceTypeNames.size(); i++) {
				String pt = (String) priceTypeNames.get(i);
				outBuffer.append("        ").append(this.escapeXML(pt)).append("\n");
			}
			outBuffer.append("    </list>\n"); // closing tag
		}

		// Write out the propvals
		log.debug("Writing propvals");
		for (int i = 0; i < propvals.size(); i++) {
			IBizPropValue p = (IBizPropValue) propvals.get(i);
			p.toXML(outBuffer, aIndent + 1);
		}

		// Write out the custom propvals
		log.debug("Writing custom properties");
		if (customProperties != null) {
			String rootPropVal = "";
			ArrayList rootPropVals = customProperties.getPropertyValues(cc, rootItem.getSKU());
			for (int i = 0; (rootPropVals != null) && (i < rootPropVals.size()); i++) {
				IProperty rootProp = (IProperty) rootPropVals.get(i);
				int rootPropType = rootProp.getType();
				outBuffer.append("\n").append(getIndentation(aIndent + 2));
				outBuffer.append("    <propval id='").append(this.escapeXML(rootProp.getName())).append("' ");
				// The custom value type selects the format: 1 is a String, 2 is a ListType written
				// by list name, 3 is a Timestamp written as epoch milliseconds, and anything else
				// is treated as a Number.
				if (rootPropType == 1) {
					rootPropVal = (String) rootProp.getValue();
					outBuffer.append("value='").append(this.escapeXML(rootPropVal)).append("' />");
				} else if (rootPropType == 2) {
					rootPropVal = ((ListType) rootProp.getValue()).getListName();
					outBuffer.append("value='").append(this.escapeXML(rootPropVal)).append("' />");
				} else if (rootPropType == 3) { // Timestamp
					outBuffer.append("value='").append(((Timestamp) rootProp.getValue()).getTime()).append("' />");
				} else {
					rootPropVal = ((Number) rootProp.getValue()).toString();
					outBuffer.append("value='").append(this.escapeXML(rootPropVal)).append("' />");
				}
			}
		}

		// Write out the propvals for the constraint tables
		constraintWriter.propValsToXML(outBuffer, aIndent + 1);

		// now add the property values that point to the model tab info lists
		if (tabList.getModelTabCount() > 0) {
			ArrayList tabs = tabList.getModelTabList();
			outBuffer.append("    <propval id='_modelTabs' value='_modelTabsList'/>\n");
			outBuffer.append("    <propval id='_modelTabsText' value='_modelTabsTextList'/>\n");
			for (int i = 0; i < tabs.size(); i++) {
				outBuffer.append("    <propval id='_tabMembers").append(i).append("' value='_tabMembersList").append(i).append("'/>\n");
			}
		}

		// add the property value that points to the defined price types
		if (priceTypeNames != null && priceTypeNames.size() > 0) {
			outBuffer.append("    <propval id='_definedPriceTypes' value='_definedPriceTypesList' />\n");
		}

		// Write out the rules, skipping disabled ones.
		log.debug("Writing item rules");
		ArrayList rules = this.getRootItem().getItemRules(itemRuleList);
		for (int i = 0; i < rules.size(); i++) {
			IBizItemRule r = (IBizItemRule) rules.get(i);

			IBizRule theRule = r.getRule();
			String disabled = theRule.getDisableFlg();
			// A disabled flag of "Y", in any case, skips both the rule and its checkpoint. A null
			// flag throws here.
			if (!disabled.equalsIgnoreCase("Y")) {
				r.toXML(outBuffer, aIndent + 1);

				// Checkpoint rules use priority 50 when the item rule has none. The loop index i
				// is passed through, which ties each checkpoint to the rule's position in this
				// list.
				if (r.getCheckPoint() > 0l) {
					// Gen an existance checkpoint on the subassembly or model rootnode
					Long lPriority = r.getRulePriority();
					int priority = 50;
					if (lPriority != null) {
						priority = lPriority.intValue();
					}
					// The item is looked up in the version-wide list. If it is not present,
					// getItem returns null and the call below fails.
					IBizItem theItem = this.getItem(itemList, r.getItemId());
					theItem.emitCheckpointRule(outBuffer, aIndent + 1, i, priority);
				}
			}
		}

		if (customProperties != null) {
			// Dump out any custom rules now.
			ArrayList ruleList = customProperties.getRules(cc, rootItem.getSKU());
			for (int i = 0; (ruleList != null) && (i < ruleList.size()); i++) {
				ICondition condition = (ICondition) ruleList.get(i);
				condition.toXML(outBuffer, aIndent + 1);
			}
		}

		// Handle rules for the construct table
		constraintWriter.rulesToXML(outBuffer, aIndent + 1);

		log.debug("Writing children");
		// Write out the children recursively.
		ArrayList children = this.getChildren(itemList);
		Iterator iChildren = children.iterator();
		while (iChildren.hasNext()) {
			IBizItem item = (IBizItem) iChildren.next();
			item.toXML(outBuffer, aIndent + 1, cc);
		}

		// Write out the closing tag.
		log.debug("Writing close tag");
		outBuffer.append("\n").append(getIndentation(aIndent)).append("</model>");
	}

	/**
	 * Gets the BizItem w/ the specified id from the passed in list of BizItems.
	 */
	protected IBizItem getItem(ArrayList items, Long key) {
		IBizItem ret = null;
		// This is a linear search that stops at the first id match and returns null when nothing
		// matches.
		for (int i = 0; (i < items.size()) && (ret == null); i++) {
			IBizItem item = (IBizItem) items.get(i);
			if (item.getId().equals(key)) {
				ret = item;
			}
		}
		return ret;
	}

	/**
	 * Sorts the fragment entries. See the SortedArrayList for details on this process.
	 */
	public class SortedFragmentList extends SortedArrayList {
		/**
		 * Compares a Long key to a BizRuleFragment's rule key.
		 */
		public int keyCompare(Object keyObj, Object arrayElement) {
			Long key = (Long) keyObj;
			BizRuleFragment elem = (BizRuleFragment) arrayElement;
			Long compareTo = elem.getRuleKey();
			return key.compareTo(compareTo);
		}

		public int elementCompare(Object left, Object right) {
			BizRuleFragment leftEntry = (BizRuleFragment) left;
			BizRuleFragment rightEntry = (BizRuleFragment) right;
			return leftEntry.getComparisonString().compareTo(rightEntry.getComparisonString());
		}
	}

	/**
	 * Sorts the action entries. See the SortedArrayList for details on this process.
	 */
	public class SortedActionList extends SortedArrayList {
		/**
		 * Compares a Long key to a BizRuleAction's rule key.
		 */
		public int keyCompare(Object keyObj, Object arrayElement) {
			Long key = (Long) keyObj;
			BizRuleAction elem = (BizRuleAction) arrayElement;
			Long compareTo = elem.getRuleKey();
			return key.compareTo(compareTo);
		}

		public int elementCompare(Object left, Object right) {
			BizRuleAction leftEntry = (BizRuleAction) left;
			BizRuleAction rightEntry = (BizRuleAction) right;
			return leftEntry.getComparisonString().compareTo(rightEntry.getComparisonString());
		}
	}

	/**
	 * Sorts the action items entries. See the SortedArrayList for details on this process.
	 */
	public class SortedActionItemList extends SortedArrayList {
		/**
		 * Compares a Long key to a BizRuleActionItem's action key.
		 */
		public int keyCompare(Object keyObj, Object arrayElement) {
			Long key = (Long) keyObj;
			BizRuleActionItem elem = (BizRuleActionItem) arrayElement;
			Long compareTo = elem.getActionKey();
			return key.compareTo(compareTo);
		}

		public int elementCompare(Object left, Object right) {
			BizRuleActionItem leftEntry = (BizRuleActionItem) left;
			BizRuleActionItem rightEntry = (BizRuleActionItem) right;
			return leftEntry.getActionKey().compareTo(rightEntry.getActionKey());
		}
	}

	/**
	 * Gets the preSorted list of rule fragments for this model.
	 */
	protected SortedFragmentList getRuleFragments() {
		SortedFragmentList ret = null;
		try {
			// Set up the query.
			RuleFragmentListBean ruleFragListBean = (RuleFragmentListBean) OMWrapper.getObject(RuleFragmentListBean.class);
			// This selects fragments whose rule is attached by an ItemRule to the latest version.
			// Operator 3 is used with a single key or a list of keys.
			IDsQuery qry = QueryHelper.newWhereClause("VersionKey", 3, getLatestVersionId());
			IDsQuery subQry = QueryHelper.newSubQuery("RuleKey", "ItemRule", "RuleKey", qry);

			// Restore it
			DataContext dc = new DataContext();
			// -1 removes the result limit, so every row for the latest version is read.
			dc.setMaxResults(-1); // Retrieve all items, regardless of number found
			ruleFragListBean.restore(dc, subQry);

			// Build the result set
			ret = new SortedFragmentList();
			ListIterator li = ruleFragListBean.getIterator();
			while (li.hasNext()) {
				RuleFragmentBean bean = (RuleFragmentBean) li.next();
				BizRuleFragment ruleFrag = new BizRuleFragment();
				ruleFrag.setRuleFragment(bean);
				ret.insert(ruleFrag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Gets the preSorted list of rule action items for this model
	 */
	protected SortedActionItemList getRuleActionItems() {
		SortedActionItemList ret = null;
		try {
			// Set up the query.
			RuleActionItemListBean ruleActionList = (RuleActionItemListBean) OMWrapper.getObject(RuleActionItemListBean.class);
			IDsQuery qry = QueryHelper.newWhereClause("VersionKey", 3, getLatestVersionId());
			IDsQuery subQry = QueryHelper.newSubQuery("RuleKey", "ItemRule", "RuleKey", qry);
			// This chains version, then ItemRule, then RuleAction, so only action items of actions
			// on this version's rules are loaded.
			IDsQuery query = QueryHelper.newSubQuery("ActionKey", "RuleAction", "RuleActionKey", subQry);

			// Restore it
			DataContext dc = new DataContext();
			dc.setMaxResults(-1); // Retrieve all items, regardless of number found
			ruleActionList.restore(dc, query);

			// Build the result set
			ret = new SortedActionItemList();
			ListIterator li = ruleActionList.getIterator();
			while (li.hasNext()) {
				RuleActionItemBean bean = (RuleActionItemBean) li.next();
				BizRuleActionItem ruleAction = new BizRuleActionItem();
				ruleAction.setRuleActionItemBean(bean);
				ret.insert(ruleAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Gets the presorted list of rule actions for this model.
	 */
	protected SortedActionList getRuleActions() {
		SortedActionList ret = null;
		try {
			// Set up the query.
			RuleActionListBean ruleActionList = (RuleActionListBean) OMWrapper.getObject(RuleActionListBean.class);
			IDsQuery qry = QueryHelper.newWhereClause("VersionKey", 3, getLatestVersionId());
			IDsQuery subQry = QueryHelper.newSubQuery("RuleKey", "ItemRule", "RuleKey", qry);

			// Sort by RuleKey and then Sequence id
			ruleActionList.addSort("RuleKey", true);
			ruleActionList.addSort("SequenceNumber", true);

			// Restore it
			DataContext dc = new DataContext();
			dc.setMaxResults(-1); // Retrieve all items, regardless of number found
			ruleActionList.restore(dc, subQry);

			// Build the result set
			ret = new SortedActionList();
			ListIterator li = ruleActionList.getIterator();
			while (li.hasNext()) {
				RuleActionBean bean = (RuleActionBean) li.next();
				BizRuleAction ruleAction = new BizRuleAction();
				ruleAction.setRuleActionBean(bean);
				ret.insert(ruleAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Searches the already-sorted allFragments array for a rulekey equal to the passed in key.
	 * Returns those fragments as an ArrayList.
	 */
	protected ArrayList getFragments(SortedFragmentList allFragments, Long key) {
		ArrayList ret = null;
		int start = 0, end = 0;
		// The lookup needs the list sorted by rule key, with all fragments of one key adjacent, so
		// that the first-to-last index range covers exactly those fragments. A missing key gives
		// null, not an empty list.
		if (((start = allFragments.findIndexOf(key)) >= 0) && ((end = allFragments.findLastIndexOf(key)) >= start)) {
			ret = new ArrayList(end - start + 1);
			for (int i = start; i <= end; i++) {
				BizRuleFragment frag = (BizRuleFragment) allFragments.get(i);
				ret.add(frag);
			}
		}
		return ret;
	}

	/**
	 * Searches the already-sorted actionItems array for an action key equal to the id of the given
	 * action. Puts those action items in the 'action'
	 */
	protected void getActionItems(BizRuleAction action, SortedActionItemList actionItems) {
		ArrayList items = new ArrayList();
		int start, end;
		Long key = action.getId();
		// An action with no items still gets an empty list set, never null.
		if (((start = actionItems.findIndexOf(key)) >= 0) && ((end = actionItems.findLastIndexOf(key)) >= start)) {
			for (int i = start; i <= end; i++) {
				BizRuleActionItem item = (BizRuleActionItem) actionItems.get(i);
				items.add(item);
			}
		}
		action.setActionItems(items);
	}

	/**
	 * Searches the already-sorted allActions array for a rulekey equal to the passed in key. Returns
	 * those actions as an ArrayList. Also puts the action items in the action.
	 */
	protected ArrayList getActions(SortedActionList allActions, Long key, SortedActionItemList actionItems) {
		ArrayList ret = null;
		int start = 0, end = 0;
		// For every matching action, its items are attached before it is returned, so callers get
		// fully populated actions.
		if (((start = allActions.findIndexOf(key)) >= 0) && ((end = allActions.findLastIndexOf(key)) >= start)) {
			ret = new ArrayList(end - start + 1);
			for (int i = start; i <= end; i++) {
				BizRuleAction frag = (BizRuleAction) allActions.get(i);
				getActionItems(frag, actionItems);
				ret.add(frag);
			}
		}
		return ret;
	}

	/**
	 * An array of rulefragments is retrieved from the db. So, the fragments in this array are
	 * 'disconnected.' They don't yet form an expression tree. This method fills the children array
	 * with the children of node and updates those children to hold their children.
	 */
	protected void updateFragments(BizRuleFragment node, ArrayList frags) {
		ArrayList nodeFrags = new ArrayList();
		for (int i = 0; i < frags.size(); i++) {
			BizRuleFragment frag = (BizRuleFragment) frags.get(i);
			// This is a quadratic scan: each fragment's children are found by comparing parent
			// keys across the whole list. A cycle in the parent keys would recurse without end.
			if (node.getId().longValue() == frag.getParentKey().longValue()) {
				updateFragments(frag, frags);
				nodeFrags.add(frag);
			}
		}
		node.setChildren(nodeFrags);
	}

	/**
	 * Returns rule beans built from the returned ConfigRuleListBeans. Also, sets up the fragments for
	 * the rulebeans.
	 */
	protected Map getRuleBeans(SortedFragmentList allFragments, SortedActionList actions,
			SortedActionItemList actionItems) {
		Map ret = new HashMap();
		try {
			// Set up the rule query
			ConfigRuleListBean ruleListBean = (ConfigRuleListBean) OMWrapper.getObject(ConfigRuleListBean.class);
			IDsQuery qry = QueryHelper.newWhereClause("VersionKey", 3, getLatestVersionId());
			IDsQuery subQry = QueryHelper.newSubQuery("ConfigRuleKey", "ItemRule", "RuleKey", qry);

			// Retrieve stuff
			DataContext dc = new DataContext();
			dc.setMaxResults(-1); // Retrieve all items, regardless of number found
			ruleListBean.restore(dc, subQry);

			// Build the result set
			ListIterator li = ruleListBean.getIterator();
			while (li.hasNext()) {
				ConfigRuleBean bean = (ConfigRuleBean) li.next();
				BizRule rule = new BizRule();
				ArrayList frags = getFragments(allFragments, bean.getConfigRuleKey());
				ArrayList acts = getActions(actions, bean.getConfigRuleKey(), actionItems);
				rule.setConfigRuleBean(bean);

				// Set the expression tree and fix up the parent/child references for the fragments.
				if ((frags != null) && (frags.size() > 0)) {
					rule.setFragments(frags);
					// The first element in the list is the root of the tree
					updateFragments((BizRuleFragment) frags.get(0), frags);
				}

				// Set up the actions for this rule
				if (actions != null) {
					rule.setActions(acts);
				}

				// Add it to the result
				ret.put(rule.getId(), rule);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int getElementType() {
		return 2;
	}

	@Override
	public Long getId() {
		return m_modelBean.getModelKey();
	}

	public Long getParentId() {
		return m_modelBean.getParentKey();
	}

	public String getDescription() {
		return m_modelBean.getDescription();
	}

	public Long getType() {
		return m_modelBean.getModelType();
	}

	public String getName() {
		return m_modelBean.getName();
	}

	public IRdModelsAndSubassemblies getModelBean() {
		return m_modelBean;
	}

	/**
	 * Gets the list of the versions under this model. The list is a sorted array, higher (latest)
	 * versions are at the bottom of the array.
	 * 
	 * @return The array of version objects.
	 */
	public ArrayList getVersions() throws ICCException {
		if (versions != null) {
			return versions;
		}

		ConfigVersionListBean versionsList = (ConfigVersionListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ConfigVersionListBean");
		IDsQuery query = QueryHelper.newWhereClause("ModelKey", 3, m_modelBean.getModelKey());
		versionsList.addSort("VersionNo", true);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		versionsList.restore(dc, query);

		ListIterator li = versionsList.getIterator();
		ConfigVersionBean verBean;
		IBizVersion v;

		versions = new ArrayList();
		while (li.hasNext()) {
			verBean = (ConfigVersionBean) li.next();
			v = (IBizVersion) OMWrapper.getObject(IBizVersion.class);
			v.setVersionBean(verBean);
			versions.add(v);
		}
		return versions;
	}

	/**
	 * Gets the version under this model at the specified index. The list is a sorted array, higher
	 * (latest) versions are at the bottom of the array.
	 * 
	 * @return The version object.
	 */
	public IPresVersion getVersions(int index) throws ICCException {
		if (this.versions == null) {
			this.getVersions();
		}

		return (IBizVersion) this.versions.get(index);
	}

	/**
	 * Gets the number of versions.
	 */
	public int getVersionsSize() {
		// A load failure is logged and reported as zero versions.
		if (this.versions == null) {
			try {
				this.getVersions();
			} catch (ICCException e) {
				log.error("Error retrieving versions for model id = " + this.getId());
				return 0;
			}
		}
		return this.versions.size();
	}

	/**
	 * Gets the latest version under this model.
	 */
	public IPresVersion getLatestVersion() throws ICCException {
		Long latestId = this.getLatestVersionId();
		if (latestId != null && latestId > 0) {
			return (IBizVersion) OMWrapper.getObject(IBizVersion.class, latestId);
		} else {
			return null;
		}
	}

	/**
	 * Gets the ID of the latest version under this model.
	 */
	public Long getLatestVersionId() throws ICCException {
		// The versions are already sorted when retrieved,
		// so just return the last version on the list.
		if (this.versions == null) {
			this.getVersions();
		}

		// This branch cannot be reached after getVersions(), which always sets versions or throws.
		if (this.versions == null) {
			// No version found, return null.
			return null;
		} else if (this.versions.size() > 0) {
			// The versions are sorted ascending by VersionNo, so the last entry is the latest.
			IBizVersion latestVersion = (IBizVersion) this.versions.get(this.versions.size() - 1);
			return latestVersion.getId();
		} else {
			return null;
		}
	}

	/**
	 * Gets the list of properties defined in this model. The list is sorted by name.
	 * 
	 * @param bIgnoreUIProps
	 *          - true to ignore UI Properties, false otherwise
	 * 
	 * @return The array of property objects.
	 */
	public ArrayList getProperties(boolean bIgnoreUIProps) throws ICCException {
		// The cache ignores bIgnoreUIProps: whichever flag loads first decides the contents for
		// later calls, including the ones with the other flag.
		if (propDefs != null) // tried to load already
		{
			return propDefs;
		}

		PropertyListBean props = (PropertyListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.PropertyListBean");
		// get only those properties that are defined in the model, and not inherit from parents
		IDsQuery query = QueryHelper.newWhereClause("ParentKey", 3, m_modelBean.getModelKey());
		props.addSort("Name", true);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		props.restore(dc, query);

		ListIterator li = props.getIterator();
		PropertyBean pb;
		IBizProperty p;

		propDefs = new ArrayList();
		while (li.hasNext()) {
			pb = (PropertyBean) li.next();
			p = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
			p.setPropertyBean(pb);
			if (!bIgnoreUIProps || !UtilityFunctions.isUIProperty(p.getName())) {
				propDefs.add(p);
			}
		}

		return propDefs;
	}

	/**
	 * Gets the list of properties defined in this model. The list is sorted by name.
	 * 
	 * @return The array of property objects.
	 */
	public ArrayList getProperties() throws ICCException {
		return getProperties(false);
	}

	/**
	 * Gets the list of properties in the given array that have a parentKey equal to this bizobj's id.
	 */
	public ArrayList getProperties(ArrayList props) {
		Long id = this.getId();
		ArrayList result = new ArrayList();
		Iterator i = props.iterator();
		boolean bDone = false;
		// This takes one contiguous run of properties whose parent id matches, and stops at the
		// first mismatch after it. Entries for this model further down are ignored, so the input
		// must already be grouped by parent id.
		while (i.hasNext() && !bDone) {
			IBizProperty p = (IBizProperty) i.next();
			if (p.getParentId().equals(id)) {
				// When the iterator runs out partway through a run, bDone ends both loops. The
				// last matching element is added before the exit.
				while (p.getParentId().equals(id) && !bDone) {
					result.add(p);
					if (i.hasNext()) {
						p = (IBizProperty) i.next();
					} else {
						bDone = true;
					}
				}
				bDone = true;
			}
		}
		return result;
	}

	/**
	 * Gets the property defined in this model at the specified index. The list is sorted by name.
	 * 
	 * @return The property object.
	 */
	public IPresProperty getProperties(int index) throws ICCException {
		if (this.propDefs == null) {
			// Trigger the load.
			this.getProperties();
		}

		return (IBizProperty) this.propDefs.get(index);
	}

	/**
	 * Gets the number of properties already loaded for this model.
	 */
	public int getPropertiesSize() {
		// This counts only what is already cached and never triggers a load, so it returns 0
		// before the first fetch.
		return (propDefs != null) ? propDefs.size() : 0;
	}

	/**
	 * Gets the list of rules defined in this model. The list is sorted by name.
	 * 
	 * @return The array of rule objects.
	 */
	public ArrayList getRules() throws ICCException {
		if (rules != null) {
			return rules;
		}

		IBizRule r = null;
		ConfigRuleBean rb = null;
		ConfigRuleListBean rulesList = (ConfigRuleListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ConfigRuleListBean");
		IDsQuery query = QueryHelper.newWhereClause("ParentKey", 3, this.m_modelBean.getModelKey());
		rulesList.addSort("Name", true);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		rulesList.restore(dc, query);

		ListIterator li = rulesList.getIterator();
		rules = new ArrayList();
		while (li.hasNext()) {
			rb = (ConfigRuleBean) li.next();
			r = (IBizRule) OMWrapper.getObjectByName("com.selnolia.api.apps.visualModeler.IBizRule");
			r.setConfigRuleBean(rb);
			rules.add(r);
		}
		return rules;
	}

	/**
	 * Gets the rule at the specified index. The list is sorted by name.
	 * 
	 * @return The rule object.
	 */
	public IPresRule getRules(int index) throws ICCException {
		if (this.rules == null) {
			// Trigger the fetching.
			this.getRules();
		}

		return (IBizRule) this.rules.get(index);
	}

	/**
	 * Gets the number of rules already loaded for this model.
	 */
	public int getRulesSize() {
		return (rules != null) ? rules.size() : 0;
	}

	/**
	 * Gets the list of lists defined in this model.
	 * 
	 * @return The array of list objects.
	 */
	public ArrayList getLists() throws ICCException {
		if (lists != null) {
			return lists;
		}

		ConfigListListBean listsList = (ConfigListListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ConfigListListBean");
		IDsQuery query = QueryHelper.newWhereClause("ParentKey", 3, this.m_modelBean.getModelKey());
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		listsList.restore(dc, query);

		ListIterator li = listsList.getIterator();
		ConfigListBean lb;
		IBizConfigList l;

		lists = new ArrayList();
		while (li.hasNext()) {
			lb = (ConfigListBean) li.next();
			l = (IBizConfigList) OMWrapper.getObject(IBizConfigList.class);
			l.setListBean(lb);
			lists.add(l);
		}

		return lists;
	}

	/**
	 * Gets the list defined in this model at the specified index.
	 * 
	 * @return The list object.
	 */
	public IPresConfigList getLists(int index) throws ICCException {
		if (this.lists == null) {
			// Tigger fetching.
			this.getLists();
		}

		return (IBizConfigList) this.lists.get(index);
	}

	/**
	 * Gets the number of lists already loaded for this model.
	 */
	public int getListsSize() {
		return (lists != null) ? lists.size() : 0;
	}

	/**
	 * Gets the property in scope with the given name and type. If the property is not found, return
	 * null.
	 * 
	 * @param forceFetch
	 *          - to clear the query cache
	 */
	public IPresProperty findProperty(String propName, String propType, boolean forceFetch) throws ICCException {
		if (forceFetch) {
			this.propsInScope = null;
			this.propDefs = null;
		}

		return this.findProperty(propName, propType);
	}

	public IPresProperty findProperty(String propName, String propType) throws ICCException {
		if (propName == null || propType == null) {
			return null;
		}

		ArrayList props = this.getPropertiesInScope();
		Iterator i = props.iterator();
		IBizProperty p;
		while (i.hasNext()) {
			p = (IBizProperty) i.next();
			// The search stops at the first property with this name. If that one's type differs it
			// returns null even if a later one matches, since the nearer definition hides the
			// others.
			if (propName.equals(p.getName())) {
				if (propType.equalsIgnoreCase(p.getPropertyTypeAsString())) {
					return p;
				}
				return null;
			}
		}

		return null;
	}

	/**
	 * Searches for a property in scope with the given name.
	 * 
	 * @param forceFetch
	 *          - to clear the query cache
	 * @return the property, if found.
	 * @throws ICCException
	 */
	public IPresProperty findProperty(String propName, boolean forceFetch) throws ICCException {
		if (forceFetch) {
			this.propsInScope = null;
			this.propDefs = null;
		}

		return this.findProperty(propName);
	}

	public IPresProperty findProperty(String propName) throws ICCException {
		if (propName == null) {
			return null;
		}

		ArrayList props = this.getPropertiesInScope();
		Iterator i = props.iterator();
		IBizProperty p;
		while (i.hasNext()) {
			p = (IBizProperty) i.next();
			if (propName.equals(p.getName())) {
				return p;
			}
		}

		return null;
	}

	/**
	 * Gets the property with the given name. If the property is not found, return null. Searches
	 * only for properties defined in this model.
	 * 
	 * @param forceFetch
	 *          - to clear the query cache
	 */
	public IPresProperty findPropertyInThisModel(String propName, boolean forceFetch) throws ICCException {
		if (forceFetch) {
			this.propDefs = null;
		}

		return this.findPropertyInThisModel(propName);
	}

	public IPresProperty findPropertyInThisModel(String propName) throws ICCException {
		if (propName == null) {
			return null;
		}

		ArrayList props = this.getProperties();
		Iterator i = props.iterator();
		IBizProperty p;
		while (i.hasNext()) {
			p = (IBizProperty) i.next();
			if (propName.equals(p.getName())) {
				return p;
			}
		}

		return null;
	}

	/**
	 * @param forceFetch
	 *          - to clear the query cache
	 */
	public IPresRule findRule(String ruleName, boolean forceFetch) throws ICCException {
		if (forceFetch) {
			rulesInScope = null;
			rules = null;
		}

		return this.findRule(ruleName);
	}

	public IPresRule findRule(String ruleName) throws ICCException {
		if (ruleName == null) {
			return null;
		}

		ArrayList theRules = getRulesInScope();
		Iterator i = theRules.iterator();
		IBizRule r;
		while (i.hasNext()) {
			r = (IBizRule) i.next();
			if (ruleName.equals(r.getName())) {
				return r;
			}
		}

		return null;
	}

	/**
	 * @param forceFetch
	 *          - to clear the query cache
	 */
	public IPresRule findRuleInThisModel(String ruleName, boolean forceFetch) throws ICCException {
		if (forceFetch) {
			this.rules = null;
		}

		return this.findRuleInThisModel(ruleName);
	}

	public IPresRule findRuleInThisModel(String ruleName) throws ICCException {
		if (ruleName == null) {
			return null;
		}

		ArrayList theRules = getRules();
		Iterator i = theRules.iterator();
		IBizRule r;
		while (i.hasNext()) {
			r = (IBizRule) i.next();
			if (ruleName.equals(r.getName())) {
				return r;
			}
		}

		return null;
	}

	/**
	 * Gets the list in scope with the given name. If the list is not found, return null.
	 * 
	 * @param forceFetch
	 *          - to clear the query cache
	 */
	public IPresConfigList findList(String listName, boolean forceFetch) throws ICCException {
		if (forceFetch) {
			this.listsInScope = null;
			this.lists = null;
		}

		return this.findList(listName);
	}

	public IPresConfigList findList(String listName) throws ICCException {
		if (listName == null) {
			return null;
		}

		ArrayList theLists = getListsInScope();
		Iterator i = theLists.iterator();
		IBizConfigList r;
		while (i.hasNext()) {
			r = (IBizConfigList) i.next();
			if (listName.equals(r.getName())) {
				return r;
			}
		}

		return null;
	}

	/**
	 * @param forceFetch
	 *          - to clear the query cache
	 */
	public IPresConfigList findListInThisModel(String listName, boolean forceFetch) throws ICCException {
		if (forceFetch) {
			this.lists = null;
		}

		return this.findListInThisModel(listName);
	}

	public IPresConfigList findListInThisModel(String listName) throws ICCException {
		if (listName == null) {
			return null;
		}

		ArrayList theLists = getLists();
		Iterator i = theLists.iterator();
		IBizConfigList r;
		while (i.hasNext()) {
			r = (IBizConfigList) i.next();
			if (listName.equals(r.getName())) {
				return r;
			}
		}

		return null;
	}

	/**
	 * Aggregates the list of properties in scope for this model. This is the union of all the
	 * properties defined in this model and all of this model's ancestors. This list is sorted.
	 * 
	 * @param bIgnoreUIProps
	 *          - true to ignore UI Properties, false otherwise
	 * @return the list of properties in scope
	 */
	public ArrayList getPropertiesInScope(boolean bIgnoreUIProps) throws ICCException {
		// Like getProperties, the scope cache is shared between both flag values and with
		// getPropertiesInScope(ArrayList).
		if (propsInScope != null) {
			return propsInScope;
		}

		// register this model in the map
		modelGroupsAndModelsMap.put(getId(), this);
		// create the list
		propsInScope = new ArrayList();
		// to start, grab the properties from this model
		ArrayList props = this.getProperties();
		Iterator i = props.iterator();
		while (i.hasNext()) {
			IBizProperty p = (IBizProperty) i.next();
			if (!bIgnoreUIProps || !UtilityFunctions.isUIProperty(p.getName())) {
				propsInScope.add(p);
			}
		}
		// now add in the prop defs from the parents, subsequent ones must verify
		// that they are not already defined - the definition from below takes precedence
		if (m_modelBean.getParentKey().longValue() != -1) {
			// the parent of a model is treated as a model group
			IBizModelGroup parent = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class, m_modelBean.getParentKey());
			modelGroupsAndModelsMap.put(parent.getId(), parent);
			ArrayList parentProps = parent.getPropertiesInScope(bIgnoreUIProps);
			Iterator j = parentProps.iterator();
			while (j.hasNext()) {
				IBizProperty p = (IBizProperty) j.next();
				// Properties defined lower take precedence by name. The name check runs against
				// the growing list, which holds both this model's and the parent's entries.
				if (!propAlreadyDefined(p, propsInScope) && (!bIgnoreUIProps || !UtilityFunctions.isUIProperty(p.getName()))) {
					propsInScope.add(p);
				}
			}
		}
		// sort out the propsInScope list
		sortPropertiesInScope();
		return propsInScope;
	}

	/**
	 * Aggregates the list of properties in scope for this model. This is the union of all the
	 * properties defined in this model and all of this model's ancestors. This list is sorted.
	 * 
	 * @return the list of properties in scope
	 */
	public ArrayList getPropertiesInScope() throws ICCException {
		return getPropertiesInScope(false);
	}

	/**
	 * Aggregates the list of properties in scope for this model from the given properties. This is
	 * the union of the properties defined in this model and all of this model's ancestors. This list
	 * is sorted.
	 * 
	 * @return the list of properties in scope
	 */
	public ArrayList getPropertiesInScope(ArrayList props) throws ICCException {
		if (propsInScope != null) {
			return propsInScope;
		}

		// create the list
		propsInScope = new ArrayList();
		// to start, grab the properties from this model
		ArrayList result = this.getProperties(props);
		Iterator i = result.iterator();
		while (i.hasNext()) {
			IBizProperty p = (IBizProperty) i.next();
			propsInScope.add(p);
		}
		// now add in the prop defs from the parents, subsequent ones must verify
		// that they are not already defined - the definition from below takes precedence
		if (m_modelBean.getParentKey().longValue() != -1) {
			// the parent of a model is treated as a model group
			IBizModelGroup parent = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class, m_modelBean.getParentKey());
			ArrayList parentProps = parent.getPropertiesInScope(props);
			Iterator j = parentProps.iterator();
			while (j.hasNext()) {
				IBizProperty p = (IBizProperty) j.next();
				if (!propAlreadyDefined(p, propsInScope)) {
					propsInScope.add(p);
				}
			}
		}
		// sort out the propsInScope list
		sortPropertiesInScope();
		return propsInScope;
	}

	/**
	 * Aggregates the list of rules in scope for this model. This is the union of all the rules defined
	 * in this model and all of this model's ancestors. This list is sorted.
	 * 
	 * @return the list of rules in scope
	 */
	public ArrayList getRulesInScope() throws ICCException {
		// This resets the timer, but only getListsInScope calls logTime.
		startTime = System.currentTimeMillis();
		if (rulesInScope != null) {
			return rulesInScope;
		}

		// create the list
		rulesInScope = new ArrayList();
		// to start, grab the rules from this model
		ArrayList theRules = this.getRules();
		Iterator i = theRules.iterator();
		IBizRule r;
		while (i.hasNext()) {
			r = (IBizRule) i.next();
			rulesInScope.add(r);
		}
		// now add in the rule defs from the parents, subsequent ones must verify
		// that they are not already defined - the definition from below takes precedence
		if (m_modelBean.getParentKey().longValue() != -1) {
			// the parent of a model is treated as a model group
			IBizModelGroup parent = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class, m_modelBean.getParentKey());
			ArrayList parentRules = parent.getRulesInScope();
			Iterator j = parentRules.iterator();
			while (j.hasNext()) {
				r = (IBizRule) j.next();
				if (!ruleAlreadyDefined(r, rulesInScope)) {
					rulesInScope.add(r);
				}
			}
		}
		// sort out the rulesInScope list
		sortRulesInScope();
		return rulesInScope;
	}

	/**
	 * Aggregates the list of lists in scope for this model. This is the union of all the lists defined
	 * in this model and all of this model's ancestors; a list defined lower in the hierarchy hides a
	 * list with the same name above it.
	 * 
	 * @return the list of lists in scope
	 */
	public ArrayList getListsInScope() throws ICCException {
		startTime = System.currentTimeMillis();
		if (listsInScope != null) {
			return listsInScope;
		}

		// create the list
		listsInScope = new ArrayList();
		// get the hierarchy and fetch the lists from the db using just one query
		ArrayList parentIds = new ArrayList();
		getParentHierarchyIds(this.getId(), parentIds);
		ConfigListListBean lists = (ConfigListListBean) OMWrapper.getObject(ConfigListListBean.class);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		IDsQuery query = QueryHelper.newWhereClause("ParentKey", 3, parentIds);
		lists.restore(dc, query);
		HashMap parentIdToListMap = new HashMap();
		Iterator iter = lists.getIterator();
		while (iter.hasNext()) {
			ConfigListBean lb = (ConfigListBean) iter.next();
			IBizConfigList aList = (IBizConfigList) OMWrapper.getObject(IBizConfigList.class);
			aList.setListBean(lb);
			ArrayList listDefs = (ArrayList) parentIdToListMap.get(aList.getParentKey());
			if (listDefs == null) {
				listDefs = new ArrayList();
				parentIdToListMap.put(aList.getParentKey(), listDefs);
			}
			listDefs.add(aList);
		}
		HashMap listNamesWritten = new HashMap();
		// parentIds runs from this model up to the root, so the first list met with a given name
		// is the nearest definition, and later ones with the same name are skipped.
		for (int i = 0; i < parentIds.size(); i++) {
			Long id = (Long) parentIds.get(i);
			ArrayList listDefs = (ArrayList) parentIdToListMap.get(id);
			if (listDefs != null) {
				for (int j = 0; j < listDefs.size(); j++) {
					IBizConfigList aList = (IBizConfigList) listDefs.get(j);
					// keep track of the list names and add the list to the final list
					// if it has not been written out yet
					if (listNamesWritten.get(aList.getName()) == null) {
						listsInScope.add(aList);
						listNamesWritten.put(aList.getName(), aList);
					}
				}
			}
		}
		logTime("getListsInScope");
		return listsInScope;
	}

	/**
	 * Gets the root item of the latest version of this model.
	 */
	public IPresItem getRootItem() throws ICCException {
		if (mRootItem == null) {
			IBizVersion v = (IBizVersion) this.getLatestVersion();
			if (v != null) {
				mRootItem = (IBizItem) v.getRootItem();
			}
		}
		return mRootItem;
	}

	public ArrayList getPropVals() throws ICCException {
		return getRootItem().getPropVals();
	}

	/**
	 * Gets the list of propvals in the given array that have an itemId equal to this bizobj's id.
	 */
	protected ArrayList getPropVals(ArrayList propVals) throws ICCException {
		ArrayList propvals = new ArrayList();
		Long itemId = this.getId();
		Iterator i = propVals.iterator();
		boolean bDone = false;
		// This has the same contiguous-run rule as getProperties(ArrayList): only the first block
		// of propvals with this item key is returned, so the input must be grouped by item key.
		while (i.hasNext() && !bDone) {
			IBizPropValue pv = (IBizPropValue) i.next();
			if (pv.getItemKey().equals(itemId)) {
				while (pv.getItemKey().equals(itemId) && !bDone) {
					propvals.add(pv);
					if (i.hasNext()) {
						pv = (IBizPropValue) i.next();
					} else {
						bDone = true;
					}
				}
				bDone = true;
			}
		}
		return propvals;
	}

	public ArrayList getChildren() throws ICCException {
		if (mChildren != null) {
			return mChildren;
		}

		// This relies on mRootItem being set by an earlier getRootItem(). Otherwise it throws.
		mChildren = mRootItem.getChildren();

		return mChildren;
	}

	/**
	 * Gets the XMLFilePath of the model
	 */
	public String getXMLFilePath() {
		return m_modelBean.getXMLFilePath();
	}

	/**
	 * Gets the root item of the latest version of the model.
	 */
	public IPresItem getItem() throws ICCException {
		ItemsBean itembean = (ItemsBean) OMWrapper.getObject(ItemsBean.class);
		Long verId = getLatestVersionId();
		// The root item is the one with parent key -1 in the latest version.
		IDsQuery query = QueryHelper.newWhereClause("ParentKey", 3, new Long(-1));
		query = QueryHelper.addWhereClause(query, 0, "VersionKey", 3, verId);

		// Restore it
		DataContext dc = new DataContext();
		itembean.restore(dc, query);

		IBizItem result = (IBizItem) OMWrapper.getObject(IBizItem.class);
		result.setItemBean(itembean);
		return result;
	}

	/**
	 * Gets the full relative path name (dot delimited) of a model from the rootmodelgroup. The path
	 * contains the name of the model and models including the root model.
	 */
	public String getRelativePath() throws ICCException {
		// get the path without the root model group name
		String path = this.getPath();
		// This drops the first path segment, the root group name. A model directly under the root
		// has no dot, so the result is empty.
		if (path.indexOf(".") == -1) {
			return "";
		} else {
			return (path.substring(path.indexOf(".") + 1));
		}
	}

	/**
	 * Gets the full path name (dot delimited) of a model from the rootmodelgroup. The path contains
	 * the name of the rootmodelgroup, model and models in between.
	 */
	public String getPath() throws ICCException {
		// base case of recursion
		if (this.getParentId().longValue() == -1) {
			return this.getName();
		} else {
			// i.e. one of the model groups in between
			IBizModelGroupsAndModels parent = (IBizModelGroupsAndModels) OMWrapper.getObject(IBizModelGroupsAndModels.class, this.getParentId());
			return parent.getPath() + "." + this.getName();
		}
	}

	/**
	 * Gets the relative PathName of the containing modelgroup for this model. The name of the
	 * modelgroup will of the one or more modelgroups above in the hierarchy. If this model is a child
	 * of the root modelgroup (virtual) root folder then an empty string will be returned
	 * 
	 * @return the relative path for the containing modelgroup path
	 */
	public String getRelativeModelGroupPath() throws ICCException {
		// base case for a model that is just under the actual rootmodelgroup.
		if (this.getParentId().longValue() == -1) {
			return "";
		}
		// just get the path for the parent and lop off the root group name
		else {
			IBizModelGroupsAndModels parent = (IBizModelGroupsAndModels) OMWrapper.getObject(IBizModelGroupsAndModels.class, this.getParentId());
			String path = parent.getPath();
			if (path.indexOf(".") == -1) {
				return "";
			} else {
				return (path.substring(path.indexOf(".") + 1));
			}
		}
	}

	/**
	 * Sets the name of this model.
	 */
	public void setName(String name) throws ICCException {
		m_modelBean.setName(name);
	}

	/**
	 * Sets the business object id of this model.
	 */
	public void setId(Long key) throws ICCException {
		m_modelBean.setModelKey(key);
	}

	/**
	 * Sets the business object description of this model.
	 */
	public void setDescription(String desc) throws ICCException {
		m_modelBean.setDescription(desc);
	}

	/**
	 * Overrides the parent in the tree hierarchy where this model resides.
	 */
	public void setParentId(Long id) throws ICCException {
		m_modelBean.setParentKey(id);
	}

	/**
	 * Overrides the Model Type business object property.
	 */
	public void setModelType(Long type) throws ICCException {
		m_modelBean.setModelType(type);
	}

	/**
	 * Deletes the model from the database if the model is not referenced by any item, this will also
	 * delete the versions, rules, properties and lists of the model.
	 * 
	 * @return 0 on success, -1 for failure
	 */
	public int delete() throws ICCException {
		int retval = 0;
		retval = remove();
		return retval;
	}

	/**
	 * Sets the model bean for this BizModel.
	 */
	public void setModelBean(IAccModelsAndSubassemblies mb) {
		m_modelBean = (ModelsAndSubassembliesBean) mb;
	}

	/**
	 * Sets the XML FIle path for this model, this could be the relative path or the absolute path of
	 * the XML file.
	 * 
	 * @param path
	 */
	public void setXMLFilePath(String path) throws ICCException {
		m_modelBean.setXMLFilePath(path);
	}

	/**
	 * Adds a property to the model's cache list. This is needed if the user adds one to the list
	 * manually and doesn't want to have to call load() to rebuild the cache.
	 */
	public void addPropertyToCache(IBizProperty aProp) {
		// Please refrain from using this method as it is really dangerous!
		// If you've added this, then you've copied and pasted an existing piece of code,
		// so consider refactoring instead of using this method
		if (propDefs != null) {
			propDefs.add(aProp);
		}
		if (propsInScope != null) {
			// Insertion at the head breaks the sorted order of the scope cache until it is
			// rebuilt.
			propsInScope.add(0, aProp);
		}
	}

	/**
	 * Adds a list to the model's cache list. This is needed if the user adds one to the list
	 * manually and doesn't want to have to call load() to rebuild the cache.
	 */
	public void addListToCache(IBizConfigList aList) {
		// Please refrain from using this method as it is really dangerous!
		// If you've added this, then you've copied and pasted an existing piece of code,
		// so consider refactoring instead of using this method
		if (lists != null) {
			lists.add(aList);
		}
		if (listsInScope != null) {
			listsInScope.add(0, aList);
		}
	}

	/**
	 * Adds a rule to the model's cache list. This is needed if the user adds one to the list manually
	 * and doesn't want to have to call load() to rebuild the cache.
	 */
	public void addRuleToCache(IBizRule aRule) {
		// Please refrain from using this method as it is really dangerous!
		// If you've added this, then you've copied and pasted an existing piece of code,
		// so consider refactoring instead of using this method
		if (rules != null) {
			rules.add(aRule);
		}
		if (rulesInScope != null) {
			rulesInScope.add(0, aRule);
		}
	}

	public boolean translateModel() throws ICCException {
		return translateModel(true);
	}

	/**
	 * Will translate this model into a file in the model repository for the current locale. The
	 * Configurator attributes will be translated into instructions the compilation engine can
	 * understand.
	 */
	public boolean translateModel(boolean translateRelated) throws ICCException {
		try {
			Translator t = new Translator();

			IGetLocationRules locRules = (IGetLocationRules) OMWrapper.getObject(IGetLocationRules.class);
			String modelRepo = locRules.getModelRepository();

			// An empty locale string falls back to en_US, which sets the per-locale folder under
			// the repository.
			Locale currentLocale = SelnoliaAppEnv.getCurrentSession().getLocale();
			String localeString = currentLocale.toString();
			if (localeString == null || localeString.length() == 0) {
				localeString = "en_US";
			}

			if (modelRepo != null) {
				t.setBasePath(modelRepo + "/" + localeString);
			} else {
				t.setBasePath(FilePathConstructor.getBaseModelsPath());
			}
			t.setUpdateCategory(this.getUpdateProductCategories());
			t.setHeader("<?xml version=\"1.0\" encoding='UTF-8' ?>");
			t.translate(this, translateRelated);
			return true; // no exception, so return true
		} catch (IOException e) {
			return false; // an error occurred somewhere, failed
		}
	}

	/**
	 * Checks whether the given list has a property with the same name as the given property.
	 * 
	 * @param p
	 *          the property to look for
	 * @param currentProps
	 *          the list to check for the property
	 * @return true if the property is in the list, false otherwise
	 */
	protected boolean propAlreadyDefined(IBizProperty p, ArrayList currentProps) {
		Iterator i = currentProps.iterator();
		while (i.hasNext()) {
			IBizProperty prop = (IBizProperty) i.next();
			if (prop.getName().equals(p.getName()))
				return true;
		}
		return false;
	}

	/**
	 * Checks whether the given list has a rule with the same name as the given rule.
	 * 
	 * @param r
	 *          the rule to look for
	 * @param currentRules
	 *          the list to check for the rule
	 * @return true if the rule is in the list, false otherwise
	 */
	protected boolean ruleAlreadyDefined(IBizRule r, ArrayList currentRules) {
		Iterator i = currentRules.iterator();
		while (i.hasNext()) {
			IBizRule aRule = (IBizRule) i.next();
			if (aRule.getName().equals(r.getName()))
				return true;
		}
		return false;
	}

	/**
	 * Checks whether the given list has a list definition with the same name as the given one.
	 * 
	 * @param l
	 *          the list definition to look for
	 * @param currentLists
	 *          the list to check for the listDefn
	 * @return true if the list is in the list, false otherwise
	 */
	protected boolean listAlreadyDefined(IBizConfigList l, ArrayList currentLists) {
		Iterator i = currentLists.iterator();
		while (i.hasNext()) {
			IBizConfigList aList = (IBizConfigList) i.next();
			if (aList.getName().equals(l.getName()))
				return true;
		}
		return false;
	}

	/**
	 * Performs a case-insensitive bubble sort by name on the properties in scope.
	 */
	protected void sortPropertiesInScope() {
		IBizProperty p1, p2;
		if (propsInScope != null) {
			int j = 1;
			boolean done = false;
			int lower = 0;
			int upper = propsInScope.size();
			while (!done) {
				done = true;
				// Each pass shrinks the upper bound by one, since the largest name has bubbled to
				// the end. The sort is stable and case-insensitive.
				for (int i = lower; i < (upper - j); i++) {
					p1 = (IBizProperty) propsInScope.get(i);
					p2 = (IBizProperty) propsInScope.get(i + 1);
					if (p1.getName().toLowerCase().compareTo(p2.getName().toLowerCase()) > 0) {
						propsInScope.set(i, p2);
						propsInScope.set(i + 1, p1);
						done = false;
					}
				}
				j++;
			}
		}
	}

	/**
	 * Performs a case-insensitive bubble sort by name on the given list of rules.
	 */
	protected void sortRules(ArrayList ruleList) {
		IBizRule r1, r2;
		if (ruleList != null) {
			int j = 1;
			boolean done = false;
			int lower = 0;
			int upper = ruleList.size();
			while (!done) {
				done = true;
				for (int i = lower; i < (upper - j); i++) {
					r1 = (IBizRule) ruleList.get(i);
					r2 = (IBizRule) ruleList.get(i + 1);
					if (r1.getName().toLowerCase().compareTo(r2.getName().toLowerCase()) > 0) {
						ruleList.set(i, r2);
						ruleList.set(i + 1, r1);
						done = false;
					}
				}
				j++;
			}
		}
	}

	/**
	 * Stub method to call the above method with the rulesInScope variable.
	 */
	protected void sortRulesInScope() {
		// call the above method
		sortRules(rulesInScope);
	}

	/**
	 * Deletes only those models that are not used as a subassembly by any item.
	 */
	protected boolean okToDelete() throws ICCException {
		// get the items that reference this model & see if there are any
		// if there are items, we can not delete the id yet
		ItemsListBean items = (ItemsListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ItemsListBean");
		IDsQuery query = QueryHelper.newWhereClause("SubassemblyKey", 3, m_modelBean.getModelKey());
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		items.restore(dc, query);
		if (items.getCount() > 0)
			return false;
		return true;
	}

	/**
	 * Checks to see if the given property is a property used only on the user interface.
	 * 
	 * @param propertyName
	 *          the property to check
	 * @return true if the property is used only on the UI, false otherwise
	 */
	protected boolean isUIProp(String propertyName) {
		boolean found = false;
		for (int i = 0; i < VMConstants.UIPropNames.length && !found; i++) {
			if (VMConstants.UIPropNames[i].equals(propertyName)) {
				found = true;
			}
		}
		return found;
	}

	public ArrayList getAllItems() throws ICCException {
		IBizVersion v = (IBizVersion) this.getLatestVersion();
		ItemsListBean itemsList = (ItemsListBean) OMWrapper.getObject(ItemsListBean.class);
		IDsQuery query = QueryHelper.newWhereClause("VersionKey", 3, v.getId());
		// grouped by parent, as getChildren(ArrayList) and the items' toXML take them
		itemsList.addSort("ParentKey", true);
		itemsList.addSort("SequenceNumber", true);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		itemsList.restore(dc, query);

		ListIterator li = itemsList.getIterator();
		ItemsBean iBean;
		IBizItem i;

		ArrayList result = new ArrayList();
		while (li.hasNext()) {
			iBean = (ItemsBean) li.next();
			i = (IBizItem) OMWrapper.getObject(IBizItem.class);
			i.setItemBean(iBean);
			result.add(i);
		}

		return result;
	}

	/**
	 * Gets the list defining the IO Properties for this model, creates it if the list does not exist
	 * and attaches it to the root node in the model
	 */
	protected IBizConfigList getIOPropListDefinition(String propName, String defaultListName) throws ICCException {

		String listName = null;
		IBizPropValue pv = null;
		IBizConfigList listDef = null;

		// Get the MAP prop from the root node
		try {
			// A lookup failure is treated as no propval, so one is created.
			pv = ((IBizItem) this.getRootItem()).getPropValue(propName);
		} catch (ICCException e) {
			// there are no MAP props in the model yet, will need to create one
		}

		if (pv == null) {
			// the map property value does not exist yet, will create it
			IBizProperty p = null;
			// see if the property has not been defined yet
			p = (IBizProperty) this.findProperty(propName);

			if (p == null) {
				// the property is not defined yet either
				p = this.createProperty(propName, false, 2, "");
			}

			// now create the MAP property value, with the default list name
			pv = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class, p.getId(), mRootItem.getVersionId(), mRootItem.getId(),
					defaultListName, p.getLocalizable());
			pv.update();

		}

		// The propval holds the list's name. A null value falls back to the default name.
		listName = pv.getValue();
		if (listName == null) {
			listName = defaultListName;
		}
		// now check to see if the list already exists, search only this model's lists
		listDef = (IBizConfigList) this.findListInThisModel(listName);

		// A missing list is created under this model. The lookup bypasses the lists cache, so the
		// cache may hold a stale copy.
		if (listDef == null) {
			listDef = (IBizConfigList) OMWrapper.getObject(IBizConfigList.class);
			listDef.setParentKey(this.getId());
			listDef.setName(listName);
			listDef.setDescription(listName);
			listDef.create();
		}

		return listDef;

	}

	/**
	 * Gets the values of the list definition identified by propName (bound to the root node) and
	 * defaultListName.
	 */
	protected ArrayList getIOProperties(String propName, String defaultListName) throws ICCException {

		ArrayList ret = new ArrayList();

		IBizConfigList listDef = getIOPropListDefinition(propName, defaultListName);

		if (listDef != null) {
			ArrayList listValues = listDef.getValues();
			Iterator i = listValues.iterator();
			while (i.hasNext()) {
				IBizConfigListValue lv = (IBizConfigListValue) i.next();
				ret.add(lv.getValue());
			}
		}

		return ret;
	}

	public ArrayList getInputProperties() throws ICCException {
		return getIOProperties("CONFIG: INPUT PROPERTIES", "inputProperties");
	}

	public ArrayList getOutputProperties() throws ICCException {
		return getIOProperties("CONFIG: OUTPUT PROPERTIES", "outputProperties");
	}

	public void setInputProperties(ArrayList propNames) throws ICCException {
		// get the list defn, remove all the list values and add the new values
		String defaultListName = "inputProperties";
		String propName = "CONFIG: INPUT PROPERTIES";
		try {
			IBizConfigList listDef = getIOPropListDefinition(propName, defaultListName);
			// All existing values are cleared first, so the list is replaced, not merged. Errors
			// are logged and swallowed, and the caller gets no exception.
			listDef.removeListVals();
			for (int i = 0; i < propNames.size(); i++) {
				IBizConfigListValue lv = (IBizConfigListValue) OMWrapper.getObject(IBizConfigListValue.class);
				lv.setListKey(listDef.getId());
				lv.setValue((String) propNames.get(i));
				lv.create();
			}
		} catch (ICCException ex) {
			log.error("Error setting input properties list");
			ex.printStackTrace();
		}
	}

	public void setOutputProperties(ArrayList propNames) throws ICCException {
		// get the list defn, remove all the list values and add the new values
		String defaultListName = "outputProperties";
		String propName = "CONFIG: OUTPUT PROPERTIES";
		try {
			IBizConfigList listDef = getIOPropListDefinition(propName, defaultListName);
			listDef.removeListVals();
			for (int i = 0; i < propNames.size(); i++) {
				IBizConfigListValue lv = (IBizConfigListValue) OMWrapper.getObject(IBizConfigListValue.class);
				lv.setListKey(listDef.getId());
				lv.setValue((String) propNames.get(i));
				lv.create();
			}
		} catch (ICCException ex) {
			log.error("Error setting output properties list");
			ex.printStackTrace();
		}

	}

	protected ArrayList getAllPropVals() throws ICCException {
		IBizVersion v = (IBizVersion) this.getLatestVersion();
		PropertyValueListBean pvList = (PropertyValueListBean) OMWrapper.getObject(PropertyValueListBean.class);
		IDsQuery query = QueryHelper.newWhereClause("VersionKey", 3, v.getId());
		// grouped by item, as findInsertSpot and doesPropValueExists take them
		pvList.addSort("ItemKey", true);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		pvList.restore(dc, query);

		ListIterator li = pvList.getIterator();
		PropertyValueBean bean;
		IBizPropValue pv;

		ArrayList result = new ArrayList();
		while (li.hasNext()) {
			bean = (PropertyValueBean) li.next();
			pv = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
			pv.setPropertyValueBean(bean);
			result.add(pv);
		}

		return result;
	}

	protected Map getProductInformation() throws ICCException {
		// The product info is computed once per instance and never refreshed.
		if (m_productInfoMap != null) {
			return m_productInfoMap;
		}

		ArrayList skuList = getSKUList();
		IProductInformation prodInfo = (IProductInformation) OMWrapper.getObject(IProductInformation.class);

		m_productInfoMap = prodInfo.getProductInformation(skuList);

		return m_productInfoMap;
	}

	protected ArrayList getSKUList() throws ICCException, ObjMgrException, DataServicesException {

		IBizVersion v = (IBizVersion) this.getLatestVersion();
		ItemsListBean itemsList = (ItemsListBean) OMWrapper.getObject(ItemsListBean.class);
		IDsQuery query = QueryHelper.newWhereClause("VersionKey", 3, v.getId());
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		itemsList.restore(dc, query);

		ListIterator li = itemsList.getIterator();
		ItemsBean iBean;
		IBizItem i;
		ArrayList skuList = new ArrayList();
		while (li.hasNext()) {
			iBean = (ItemsBean) li.next();
			i = (IBizItem) OMWrapper.getObject(IBizItem.class);
			i.setItemBean(iBean);
			skuList.add(iBean.getSKU());
		}

		return skuList;

	}

	protected int findInsertSpot(Long id, ArrayList props) {
		int size = props.size();
		int ret = size;

		for (int i = 0; i < props.size() && ret == size; i++) {
			IBizPropValue prop = (IBizPropValue) props.get(i);
			if (prop.getItemKey().equals(id)) {
				ret = i;
			}
		}

		return ret;
	}

	/**
	 * Add the product related properties for each item
	 */
	protected void addProductProperties(ArrayList itemList, ArrayList propValList, ArrayList props) throws ICCException {
		// Add the product information for each item
		// addprops to the list
		IBizProperty prodIdProp = null;
		IBizProperty prodNameProp = null;
		IBizProperty prodDescProp = null;
		IBizProperty prodUomProp = null;
		IProductInfoContainer productContainer;

		// Check if the product info exists
		IBizProperty prop;
		/* Get the product definition information */
		Map productInfo = this.getProductInformation();

		for (int i = 0; i < props.size(); i++) {
			prop = (IBizProperty) props.get(i);
			if (prop.getName().equals("UI: PRODUCT ID")) {
				prodIdProp = prop;
			} else if (prop.getName().equals("UI: PRODUCT NAME")) {
				prodNameProp = prop;
			} else if (prop.getName().equals("UI: PRODUCT DESCRIPTION")) {
				prodDescProp = prop;
			} else if (prop.getName().equals("UI: PRODUCT UOM")) {
				prodUomProp = prop;
			}
		}
		// When no product property is in scope, a placeholder is added with a negative id (-1 to
		// -4). This keeps the four synthesized ones from matching a stored property key. They are
		// only added to the in-memory list and never persisted.
		if (prodIdProp == null) {
			prodIdProp = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
			prodIdProp.setName("UI: PRODUCT ID");
			prodIdProp.setPropertyType(new Long(1));
			prodIdProp.setLocalizable(Boolean.FALSE);
			prodIdProp.setParentKey(this.getId());
			prodIdProp.setId(new Long(-1));
			props.add(prodIdProp);
		}
		if (prodNameProp == null) {
			prodNameProp = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
			prodNameProp.setName("UI: PRODUCT NAME");
			prodNameProp.setPropertyType(new Long(1));
			prodNameProp.setLocalizable(Boolean.FALSE);
			prodNameProp.setParentKey(this.getId());
			prodNameProp.setId(new Long(-2));
			props.add(prodNameProp);
		}
		if (prodDescProp == null) {
			prodDescProp = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
			prodDescProp.setName("UI: PRODUCT DESCRIPTION");
			prodDescProp.setPropertyType(new Long(1));
			prodDescProp.setLocalizable(Boolean.FALSE);
			prodDescProp.setParentKey(this.getId());
			prodDescProp.setId(new Long(-3));
			props.add(prodDescProp);
		}
		if (prodUomProp == null) {
			prodUomProp = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
			prodUomProp.setName("UI: PRODUCT UOM");
			prodUomProp.setPropertyType(new Long(1));
			prodUomProp.setLocalizable(Boolean.FALSE);
			prodUomProp.setParentKey(this.getId());
			prodUomProp.setId(new Long(-4));
			props.add(prodUomProp);
		}
		// Add a propval for each item to reflect the product info.
		for (int i = 0; i < itemList.size(); i++) {
			BizItem iBean = (BizItem) itemList.get(i);
			String sku = iBean.getItemBean().getSKU();

			// Reset the productcontainer
			productContainer = null;

			// Define the prop vals
			IBizPropValue pvId = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
			IBizPropValue pvName = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
			IBizPropValue pvDesc = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
			IBizPropValue pvUom = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);

			// This is the index of this item's first existing propval, or the list size when the
			// item has none. The new propvals are inserted there so each item's entries stay
			// contiguous for the run-based scans.
			int itemIndex = findInsertSpot(iBean.getId(), propValList);
			pvId.setItemKey(iBean.getId());
			pvName.setItemKey(iBean.getId());
			pvDesc.setItemKey(iBean.getId());
			pvUom.setItemKey(iBean.getId());
			pvId.setLocalizable(Boolean.FALSE);
			pvName.setLocalizable(Boolean.FALSE);
			pvDesc.setLocalizable(Boolean.FALSE);
			pvUom.setLocalizable(Boolean.FALSE);
			// Check if the sku exists in the product database
			if (sku != null && sku.trim().length() != 0 && (productContainer = (IProductInfoContainer) productInfo.get(sku)) != null) {
				pvId.setValue(sku);
				pvName.setValue(productContainer.getProductName());
				pvDesc.setValue(productContainer.getProductDescription());
				pvUom.setValue(productContainer.getProductUOM());

			}
			// SKU is blank or was not found in the product database, so get information from the item
			// instead
			else {

				pvId.setValue("");
				// no real value for product id here!
				pvName.setValue(iBean.getItemName());
				pvDesc.setValue(iBean.getItemBean().getItemDescription());
				// An empty id value signals that no catalogue product backs this item.
				pvUom.setValue("EACH");
			}

			pvId.setPropertyKey(prodIdProp.getId());
			pvName.setPropertyKey(prodNameProp.getId());
			pvDesc.setPropertyKey(prodDescProp.getId());
			pvUom.setPropertyKey(prodUomProp.getId());

			// Add the propvals to the list
			if (!this.doesPropValueExists(itemIndex, iBean.getId(), propValList, prodIdProp.getId()))
				propValList.add(itemIndex, pvId);
			if (!this.doesPropValueExists(itemIndex, iBean.getId(), propValList, prodNameProp.getId()))
				propValList.add(itemIndex, pvName);
			if (!this.doesPropValueExists(itemIndex, iBean.getId(), propValList, prodDescProp.getId()))
				propValList.add(itemIndex, pvDesc);
			if (!this.doesPropValueExists(itemIndex, iBean.getId(), propValList, prodUomProp.getId()))
				propValList.add(itemIndex, pvUom);
		}
	}

	protected boolean doesPropValueExists(int itemIndex, Long itemKey, ArrayList propValList, Long propId) {
		// The scan stops at the first entry for a different item, which relies on the item's
		// propvals being contiguous from itemIndex onward.
		for (int i = itemIndex; i < propValList.size(); i++) {
			IBizPropValue propVal = (IBizPropValue) propValList.get(i);
			if (!propVal.getItemKey().equals(itemKey))
				break;
			if (propVal.getPropertyId().equals(propId) && propVal.getItemKey().equals(itemKey)) {
				return true;
			}
		}
		return false;
	}

	protected ArrayList getAllProperties() throws ICCException {
		PropertyListBean pList = (PropertyListBean) OMWrapper.getObject(PropertyListBean.class);
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		pList.restore(dc, null);

		ListIterator li = pList.getIterator();
		PropertyBean bean;
		IBizProperty p;

		ArrayList result = new ArrayList();
		while (li.hasNext()) {
			bean = (PropertyBean) li.next();
			p = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
			p.setPropertyBean(bean);
			result.add(p);
		}

		return result;
	}

	protected ArrayList getAllItemRules() throws ICCException {
		SortedFragmentList frags = getRuleFragments();
		SortedActionList actions = getRuleActions();
		SortedActionItemList actionItems = getRuleActionItems();
		Map rules = getRuleBeans(frags, actions, actionItems);

		IBizVersion v = (IBizVersion) this.getLatestVersion();
		ItemRuleListBean irList = (ItemRuleListBean) OMWrapper.getObject(ItemRuleListBean.class);
		IDsQuery query = QueryHelper.newWhereClause("VersionKey", 3, v.getId());
		DataContext dc = new DataContext();
		dc.setMaxResults(-1);
		irList.restore(dc, query);

		ListIterator li = irList.getIterator();
		ItemRuleBean bean;
		BizItemRule ir;
		BizRule rule;
		ArrayList result = new ArrayList();
		while (li.hasNext()) {
			bean = (ItemRuleBean) li.next();
			ir = (BizItemRule) OMWrapper.getObject(IBizItemRule.class);
			// An item rule whose rule failed to load gets a null rule. toXML then throws when it
			// calls getDisableFlg on it.
			rule = (BizRule) rules.get(bean.getRuleKey());
			ir.setItemRuleBean(bean);
			ir.setRule(rule);
			result.add(ir);
		}

		return result;
	}

	/**
	 * Gets the list of children in the given array that have a parentId equal to the root item's id.
	 */
	protected ArrayList getChildren(ArrayList itemList) {
		Long itemId = mRootItem.getId();
		Iterator i = itemList.iterator();
		boolean bDone = false;
		ArrayList result = new ArrayList();
		// This returns only the first contiguous block of items whose parent is the root item, so
		// itemList must be grouped by parent id. A null mRootItem throws here, so getRootItem()
		// must have run first.
		while (i.hasNext() && !bDone) {
			IBizItem item = (IBizItem) i.next();
			if (item.getParentId().equals(itemId)) {
				while (item.getParentId().equals(itemId) && !bDone) {
					result.add(item);
					if (i.hasNext()) {
						item = (IBizItem) i.next();
					} else {
						bDone = true;
					}
				}
				bDone = true;
			}
		}
		return result;
	}

	/**
	 * Creates a property attached to the rootmodelgroup to be used throughout the model tree
	 * 
	 * @return the property
	 */
	protected IBizProperty createProperty(String name, boolean bLocalized, int type, String defaultValue) throws ICCException {
		IBizModelGroup root = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class);
		root = root.getRootModelGroup();
		IBizProperty uiProp = null;

		// An existing root property with the same name and type is reused, so repeated calls do
		// not create duplicates.
		uiProp = (IBizProperty) root.findProperty(name, VMConstants.PROPERTY_TYPE_TEXT[type]);
		if (uiProp != null) {
			return uiProp;
		} else {
			uiProp = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
			uiProp.setName(name);
			uiProp.setParentId(root.getId());
			uiProp.setType(new Long(type));
			uiProp.setLocalizable(new Boolean(bLocalized));
			// The default goes to the plain or the localized field depending on bLocalized. Null
			// leaves both unset.
			if (defaultValue != null) {
				if (!bLocalized) {
					uiProp.setDefaultValue(defaultValue);
				} else {
					uiProp.setLocalizedDefaultValue(defaultValue);
				}
			}
			uiProp.create();
		}
		return uiProp;
	}

	/**
	 * Method to set the property to determine if a product should be updated during the compile
	 * process
	 */
	public void setUpdateProductCategories(boolean updateCategory) {
		updateProductCategory = updateCategory;
	}

	/**
	 * Method to get the property that determines if a product should be updated during the compile
	 * process
	 */
	public boolean getUpdateProductCategories() {
		return updateProductCategory;
	}

	// optimized method to retrieve the config lists used in a model
	protected ArrayList getListsUsedInModel() {
		ArrayList result = new ArrayList();
		ArrayList props = null;
		try {
			// get the properties in scope, should be in an internal list
			log.debug("        get properties in scope");
			props = getPropertiesInScope();
			// now pull out the list property ids
			ArrayList listIds = new ArrayList();
			for (int i = 0; i < props.size(); i++) {
				IBizProperty prop = (IBizProperty) props.get(i);
				// Only list-typed properties (type 2) name config lists in their values.
				if (prop.getPropertyType().intValue() == 2) {
					listIds.add(prop.getId());
				}
			}
			// now get the property values for the list props
			log.debug("        get list property values");
			PropertyValueListBean propvals = (PropertyValueListBean) OMWrapper.getObject(PropertyValueListBean.class);
			IDsQuery query = QueryHelper.newWhereClause("PropertyKey", 3, listIds);
			query = QueryHelper.addWhereClause(query, 0, "VersionKey", 3, getLatestVersionId());
			DataContext dc = new DataContext();
			dc.setMaxResults(-1);
			propvals.restore(dc, query);

			log.debug("        build list of list names");
			ArrayList names = new ArrayList();
			Iterator li = propvals.getIterator();
			while (li.hasNext()) {
				PropertyValueBean pb = (PropertyValueBean) li.next();
				names.add(pb.getValue());
			}

			// now get the config lists, querying the names in sublists of at most 100
			HashMap parentIdToListMap = new HashMap();
			// Names are queried in slices of at most 100 per IN clause. For example, 250 names run
			// as [0,100), [100,200) and [200,250). The end index is clamped to the list size
			// before the next slice is taken.
			if (names.size() > 100) {
				int start = 0;
				int end = 100;
				boolean done = false;
				while (!done) {
					List subList = names.subList(start, end);
					ConfigListListBean llb = (ConfigListListBean) OMWrapper.getObject(ConfigListListBean.class);
					query = QueryHelper.newWhereClause("Name", 3, subList);
					llb.restore(dc, query);
					Iterator llbIter = llb.getIterator();
					while (llbIter.hasNext()) {
						ConfigListBean lb = (ConfigListBean) llbIter.next();
						IBizConfigList aList = (IBizConfigList) OMWrapper.getObject(IBizConfigList.class);
						aList.setListBean(lb);
						ArrayList listDefs = (ArrayList) parentIdToListMap.get(aList.getParentKey());
						if (listDefs == null) {
							listDefs = new ArrayList();
							parentIdToListMap.put(aList.getParentKey(), listDefs);
						}
						listDefs.add(aList);
					}

					start = end;
					end += 100;
					if (end > names.size())
						end = names.size();
					// The loop ends once start reaches the list size. If end were not clamped
					// above, subList would throw on the final partial slice.
					if (start >= names.size())
						done = true;
				}
			} else if (names.size() > 0) {
				ConfigListListBean llb = (ConfigListListBean) OMWrapper.getObject(ConfigListListBean.class);
				query = QueryHelper.newWhereClause("Name", 3, names);
				llb.restore(dc, query);
				Iterator llbIter = llb.getIterator();
				while (llbIter.hasNext()) {
					ConfigListBean lb = (ConfigListBean) llbIter.next();
					IBizConfigList aList = (IBizConfigList) OMWrapper.getObject(IBizConfigList.class);
					aList.setListBean(lb);
					ArrayList listDefs = (ArrayList) parentIdToListMap.get(aList.getParentKey());
					if (listDefs == null) {
						listDefs = new ArrayList();
						parentIdToListMap.put(aList.getParentKey(), listDefs);
					}
					listDefs.add(aList);
				}
			}

			// get the hierarchy ids, order them
			ArrayList parentIds = new ArrayList();
			getParentHierarchyIds(this.getId(), parentIds);

			HashMap listNamesWritten = new HashMap();
			// The lists are fetched by name alone, so lists from anywhere in the tree come back.
			// Only lists whose parent is in this model's hierarchy are kept, and the first name
			// seen wins, walking from this model upward.
			for (int i = 0; i < parentIds.size(); i++) {
				Long id = (Long) parentIds.get(i);
				ArrayList listDefs = (ArrayList) parentIdToListMap.get(id);
				if (listDefs != null) {
					for (int j = 0; j < listDefs.size(); j++) {
						IBizConfigList aList = (IBizConfigList) listDefs.get(j);
						// keep track of the list names and add the list to the final list
						// if it has not been written out yet
						if (listNamesWritten.get(aList.getName()) == null) {
							result.add(aList);
							listNamesWritten.put(aList.getName(), aList);
						}
					}
				}
			}
		} catch (ICCException ex) {
			log.error(ex.getMessage(), ex);
		}
		return result;
	}

	// recursive method to get the parents of a model so that we can get all in one query
	protected ArrayList getParentHierarchyIds(Long id, ArrayList result) {
		// Ids are appended child-first: this model, then its parent group, then each ancestor up
		// to the first key not above zero. Callers walk this order so a definition lower in the
		// tree shadows one with the same name higher up.
		result.add(id);
		// Only the starting model's parent comes from the model bean; every higher level is read
		// from a ModelGroupsAndModelsBean restored by key.
		if (id.equals(this.getId())) {
			getParentHierarchyIds(this.getParentId(), result);
		} else {
			ModelGroupsAndModelsBean parentBean = null;
			try {
				parentBean = (ModelGroupsAndModelsBean) OMWrapper.getObject(ModelGroupsAndModelsBean.class);
				parentBean.setModelKey(id);
				parentBean.restore(new DataContext(), null);
				// Recursion stops at a parent key of zero or below, so a root group with key -1
				// adds nothing further. A failed restore is logged and ends the walk early,
				// leaving a shorter hierarchy.
				if (parentBean.getParentKey() > 0) {
					getParentHierarchyIds(parentBean.getParentKey(), result);
				}
			} catch (ObjMgrException ex) {
				log.error(ex.getMessage(), ex);
			} catch (DataServicesException ex) {
				log.error(ex.getMessage(), ex);
			}

		}

		return result;
	}

	// logs the time difference between now and the last time this method was called
	protected void logTime(String msg) {
		// This holds the time since the last call or the last timer reset, not a fixed interval.
		endTime = System.currentTimeMillis() - startTime;
		startTime = System.currentTimeMillis();
		log.info(msg + " took " + endTime + " ms");
	}

	protected ModelsAndSubassembliesBean m_modelBean;
	protected ArrayList versions;
	protected ArrayList propDefs;
	protected ArrayList rules;
	protected ArrayList lists;

	// Private fields for caching properties
	protected ArrayList propsInScope;
	protected ArrayList rulesInScope;
	protected ArrayList listsInScope;
	protected ArrayList mChildren = null;
	protected IBizItem mRootItem = null;

	// time tracking
	protected long startTime = 0;
	protected long endTime = 0;

	// map of this model and its parent groups, keyed by id, passed to the compile context
	protected HashMap modelGroupsAndModelsMap = new HashMap();

	// This is where the custom properties are stored.
	protected ICompilationPlugin customProperties = null;

	// Control whether a product can be updated
	protected boolean updateProductCategory = true;
}
