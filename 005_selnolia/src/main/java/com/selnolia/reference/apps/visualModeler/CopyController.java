/*
 * Handles a copy or move request from the visual modeler tree, then forwards to a JSP with the
 * outcome. execute reads the request parameters and takes either the item copy path (model groups,
 * models, subassemblies, option classes) or the rule copy path. It then publishes the conflicts,
 * refresh flag, headers and source path as request attributes. Item copies check recursion and
 * name conflicts first, and copy and rebuild the cached model tree only when the continueCopying
 * parameter is sent. Rule copies cache the source and destination properties and rules in the
 * instance fields, check name and property type conflicts, create missing properties at the
 * destination, and then clone or reparent the rule.
 */
package com.selnolia.reference.apps.visualModeler;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizModelGroupsAndModels;
import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.apps.visualModeler.IBizRule;
import com.selnolia.api.apps.visualModeler.IBizRuleAction;
import com.selnolia.api.apps.visualModeler.IBizRuleFragment;
import com.selnolia.api.apps.visualModeler.IBizVersion;
import com.selnolia.api.apps.visualModeler.IPresItem;
import com.selnolia.api.apps.visualModeler.IPresRule;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.NoDataFoundException;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.visualModeler.util.ConflictResolver;
import com.selnolia.apps.visualModeler.util.CopyUtility;
import com.selnolia.apps.visualModeler.util.ModelRepository;
import com.selnolia.apps.visualModeler.util.ModelTreeBuilder;
import com.selnolia.apps.visualModeler.util.UtilityFunctions;
import com.selnolia.bean.simple.PropertyBean;
import com.selnolia.dcm.authentication.User;
import com.selnolia.dcm.caf.controller.ForwardController;
import com.selnolia.dcm.core.ControllerException;
import com.selnolia.dcm.hosting.StorefrontContext;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;

public class CopyController extends ForwardController {
	/**
	 * Holds the tab parameter as "<tab>-<suffix>", e.g. "rules-42" splits at the first hyphen into
	 * "rules" and "42". "rules--1" gives the suffix "-1", which the code treats as no selected
	 * rule. The value must contain a hyphen, otherwise substring(0, -1) throws.
	 */
	private String chkTabName = null;

	public void execute() throws ControllerException, ICCException, IOException {
		chkTabName = request.getParameter("chkTabName");
		// getId throws ICCException when the parameter is missing or not numeric, so sourceId is
		// never null past this call.
		Long sourceId = getId("sourceId");
		String sourceType = request.getParameter("sourceType");
		String destType = request.getParameter("destType");
		String destName = request.getParameter("destName");
		String destIdStr = request.getParameter("destId");

		// From here on a ModRoot source is handled exactly as a Mod source, both for the
		// compatibility check and for the path lookup below.
		if (sourceType != null && sourceType.equalsIgnoreCase("ModRoot")) {
			sourceType = "Mod";
		}
		// Copy work runs only when a destination type is sent; without it the request only fills
		// the headers and source path for the copy page.
		if (destType != null && destType.length() > 0) {
			Long destId = null;
			// These collectors are filled by the copy methods and published as request attributes
			// below, even when they stay empty.
			Hashtable conflicts = new Hashtable();
			ArrayList conflictRules = new ArrayList();
			ArrayList conflictProperties = new ArrayList();
			// set the DestId
			if (destIdStr == null || destIdStr.trim().length() == 0) {
				destId = new Long(1);
			} else {
				destId = getId("destId");
			}
			// The functype and pagetype parameters must be present, since their values are
			// dereferenced directly. This branch is a plain item copy: not a move, on the copy
			// page, and either a non-rules tab or a rules tab with suffix "-1".
			if (!request.getParameter("functype").toString().equalsIgnoreCase(
					"move")
					&& request.getParameter("pagetype").equals("doingcopy")
					&& (!chkTabName.substring(0, chkTabName.indexOf("-"))
							.equals("rules") || chkTabName.substring(chkTabName
							.indexOf("-") + 1).equals("-1"))) {
				copy(sourceId, sourceType, destId, destType, destName, conflicts);
			} else if (!request.getParameter("functype").toString()
					.equalsIgnoreCase("move")
					&& request.getParameter("pagetype").equals("doingcopy")
					&& chkTabName.substring(0, chkTabName.indexOf("-")).equals(
							"rules")
					&& !chkTabName.substring(chkTabName.indexOf("-") + 1)
							.equals("-1")) {
				// A rules tab with a real rule key, e.g. "rules-42", copies that rule; true makes
				// the rule overload clone it rather than move it.
				copy(sourceId, sourceType, destId, destType, destName,
						conflicts, chkTabName, true, conflictRules,
						conflictProperties);
			} else if (request.getParameter("functype").toString()
					.equalsIgnoreCase("move")) {
				// Every move goes through the rule overload with false, which parses the tab
				// suffix as a rule key and reparents that rule instead of cloning it.
				copy(sourceId, sourceType, destId, destType, destName,
						conflicts, chkTabName, false, conflictRules,
						conflictProperties);
			}
			// Without conflicts the tree JSP is refreshed, unless items were
			// copied between different root models.
			if (conflicts.size() < 1
					&& !chkTabName.substring(0, chkTabName.indexOf("-")).equals(
							"rules")) {
				// The refresh is only offered when nothing conflicted and the tab is not the rules
				// tab; rule copies never set it here.
				request.setAttribute("refresh", "1");
				if (sourceType.equals("ModRoot")
						|| sourceType.equals("OCSARoot")
						|| sourceType.equals("OISARoot")
						|| sourceType.equals("OC")
						|| sourceType.equals("OI")
						|| sourceType.equals("Subassembly")
						|| sourceType.equals("OCSAReference")
						|| sourceType.equals("OISAReference")) {
					IBizItem src = (IBizItem) OMWrapper.getObject(
							IBizItem.class, sourceId);
					IBizItem dest = (IBizItem) OMWrapper.getObject(
							IBizItem.class, destId);
					// Comparing root model keys needs both ids to resolve as items, so a model
					// group destId reaching this check must also load as an IBizItem.
					if (!src.getRootModelKey().equals(dest.getRootModelKey())) {
						request.setAttribute("refresh", "0");
					}
				}
			}
			request.setAttribute("conflicts", conflicts);
			request.getParameter("pagetype");
			ArrayList conRules = (ArrayList) request
					.getAttribute("conflictRules");
			ArrayList conProperties = (ArrayList) request
					.getAttribute("conflictProperties");

			// The locally collected list is published only when it has entries and no attribute
			// exists yet. Otherwise the existing attribute is written back unchanged, e.g. a
			// non-empty local list with an existing attribute keeps the attribute, and an empty
			// local list with none leaves it null.
			if (conflictRules.size() > 0 && conRules == null) {
				request.setAttribute("conflictRules", conflictRules);
			} else {
				request.setAttribute("conflictRules", conRules);
			}
			if (conflictProperties.size() > 0 && conProperties == null) {
				request.setAttribute("conflictProperties", conflictProperties);
			} else {
				request.setAttribute("conflictProperties", conProperties);
			}

		}
		// The rest of execute builds the labels for the copy page from the source, whether or not
		// a copy was attempted; path, elementType and itemType stay null and -1 for unrecognised
		// source types.
		String path = null;
		int elementType = -1;
		int itemType = -1;
		if (sourceId != null) {
			if (sourceType.equals("MG")) {
				IBizModelGroup mg = (IBizModelGroup) OMWrapper.getObject(
						IBizModelGroup.class, sourceId);
				path = mg.getPath();
				elementType = mg.getElementType();
				itemType = mg.getType().intValue();
			} else if (sourceType.equals("Mod") || sourceType.equals("OCSA")
					|| sourceType.equals("OISA")) {
				IBizItem i = (IBizItem) OMWrapper.getObject(IBizItem.class,
						sourceId);
				// For a model or subassembly item, the path and types come from the owning model,
				// not from the item.
				IBizModel m = (IBizModel) i.getModel();
				path = m.getPath();
				elementType = m.getElementType();
				itemType = m.getType().intValue();
			} else if (sourceType.equals("ModRoot")
					|| sourceType.equals("OCSARoot")
					|| sourceType.equals("OISARoot")
					|| sourceType.equals("OC") || sourceType.equals("OI")
					|| sourceType.equals("Subassembly")
					|| sourceType.equals("OCSAReference")
					|| sourceType.equals("OISAReference")) {
				IBizItem i = (IBizItem) OMWrapper.getObject(IBizItem.class,
						sourceId);
				path = i.getMGPath();
				// The item's model group path may carry a trailing dot, e.g. "Group.Sub." becomes
				// "Group.Sub" so it matches the model group and model paths.
				if (path.endsWith(".")) {
					path = path.substring(0, path.length() - 1);
				}
				elementType = i.getElementType();
				itemType = i.getItemType().intValue();
			}
			// Option class and option item sources also expose their root model item key and model
			// key, which the page needs in addition to the path.
			if (sourceType.equals("OC") || sourceType.equals("OI")) {
				IBizItem i = (IBizItem) OMWrapper.getObject(IBizItem.class,
						sourceId);
				Long itemId = i.getRootModelItem().getItemId();
				Long modelId = i.getModel().getId();
				request.setAttribute("itemId", itemId);
				request.setAttribute("modelId", modelId);
			}
			// Uses the same tab test as the rule copy branch, so the rule headers appear exactly
			// when a specific rule is selected.
			if (chkTabName.substring(0, chkTabName.indexOf("-")).equals(
					"rules")
					&& !chkTabName.substring(chkTabName.indexOf("-") + 1)
							.equals("-1")) {
				Long ruleId = getId("ruleId");
				String ruleName = "";
				if (ruleId != null) {
					IBizRule bizRule = (IBizRule) OMWrapper
							.getObject(IBizRule.class);
					bizRule.load(ruleId);
					request.setAttribute("ruleName", bizRule.getName());
					ruleName = bizRule.getName();
				}
				request.setAttribute("sourceHeader", UtilityFunctions
						.lookupVMResString("COPY_RULE_SOURCE_HEADER"));
				request.setAttribute("destinationHeader", UtilityFunctions
						.lookupVMResString("COPY_RULE_DEST_HEADER"));
				// The rule name is appended to the owner's path, e.g. "Group.Model" and rule "R1"
				// give "Group.Model.R1". If the owner path was never set, the result starts with
				// "null.".
				request.setAttribute("sourcePath", path + "." + ruleName);
			} else {
				request.setAttribute("sourceHeader", getSourceHeader(
						elementType, itemType));
				request.setAttribute("destinationHeader", getDestinationHeader(
						elementType, itemType));
				request.setAttribute("sourcePath", path);
			}
		}

		callJSP();
	}

	/**
	 * Item copy: resolves subassembly sources to their reference type, rejects incompatible pairs
	 * with an error message, then dispatches on the destination type. Destination types other than
	 * MG, the three root types and OC do nothing.
	 */
	private void copy(Long srcId, String srcType, Long destId, String destType,
			String destName, Hashtable conflicts) throws ICCException {
		if (srcType.equals("Subassembly"))
			srcType = resolveSubassemblyType(srcId, srcType);
		// CopyUtility decides which source and destination type pairs are allowed. For a
		// subassembly whose item type is not 5, 6 or 7, the resolved srcType passed in is null.
		if (!CopyUtility.getInstance().isCompatible(srcType, destType)) {
			request
					.setAttribute("errorMessage",
							UtilityFunctions
									.lookupVMResString("SOURCE_AND_DESTINATION_NOT_COMPATIBLE"));
			return;
		}
		if (destType.equals("MG"))
			copyToModelGroup(srcId, srcType, destId, destType, destName,
					conflicts);
		if (destType.equals("ModRoot") || destType.equals("OCSARoot")
				|| destType.equals("OISARoot"))
			copyToItemRoot(srcId, srcType, destId, destType, destName, conflicts);
		if (destType.equals("OC"))
			copyToOptionClass(srcId, srcType, destId, destType, destName,
					conflicts);
	}

	/**
	 * Rule copy or move. The order is fixed: cacheData fills the scope fields,
	 * compareRulesAndProperties reads them, and only a conflict-free run creates properties and
	 * then clones or moves the rule. It returns true when a conflict stops the work and false
	 * otherwise, including the early exit when pagetype is present but not "doingcopy".
	 */
	private boolean copy(Long srcId, String srcType, Long destId,
			String destType, String destName, Hashtable conflicts,
			String chkTabName, boolean flag, ArrayList conflictRules,
			ArrayList conflictProperties) throws ICCException {
		String pagetype = request.getParameter("pagetype");
		if (pagetype != null && !pagetype.equals("doingcopy"))
			return false;
		boolean sameRuleExists = false;
		boolean propWithDifferentTypeExists = false;
		// The rule key is the text after the first hyphen of the tab name, e.g. "rules-42" gives
		// 42. A non-numeric suffix throws NumberFormatException here.
		Long ruleId = new Long(chkTabName.substring(chkTabName.indexOf("-") + 1));
		m_curRule = (IBizRule) OMWrapper.getObject(IBizRule.class, ruleId);
		m_curRule.getDescription();
		m_curRule.getTrigger();
		boolean propRuleExists = false;
		// The incoming destination type is reduced to two cases: "1" means a model root, anything
		// else a model group. This is why the later branches only ever see "ModRoot" or "MG".
		if (destType.equals("1"))
			destType = "ModRoot";
		else
			destType = "MG";
		cacheData(srcId, srcType, destId, destType);
		propWithDifferentTypeExists = compareRulesAndProperties(srcId, srcType,
				destId, destType, destName, conflicts, conflictRules,
				conflictProperties);
		// On any rule name or property type conflict, nothing is created or moved; the filled
		// conflict lists let the page show why.
		if (propWithDifferentTypeExists)
			return true;
		// Missing properties are created before the rule lands at the destination, so the rule's
		// fragments and actions can find them under the new parent.
		createProperties(destType, destId);
		if (destType.equals("MG")) {
			if (flag)
				clone(m_curRule, destId, destName);
			else {
				// A move keeps the same rule object and only renames and reparents it. The clone
				// path leaves the source rule untouched.
				m_curRule.setName(destName);
				m_curRule.setParentKey(destId);
				m_curRule.update();
			}
		} else if (destType.equals("Mod") || destType.equals("ModRoot")) {
			IBizModel destModel = (IBizModel) OMWrapper.getObject(
					IBizModel.class, destId);
			if (flag)
				clone(m_curRule, destId, destName);
			else {
				m_curRule.setName(destName);
				m_curRule.setParentKey(destId);
				m_curRule.update();
			}
		}
		return propRuleExists;
	}

	/**
	 * this method clones the copied rule under the given parent
	 * 
	 * @param m_curRule
	 *            rule to clone
	 * @param parentId
	 *            key of the new parent
	 * @param destName
	 *            name of the clone
	 * @return the cloned IBizRule Object
	 * @throws ICCException
	 */
	public IBizRule clone(IBizRule m_curRule, Long parentId, String destName)
			throws ICCException {
		// The clone takes destName, not the source name, and the remaining attributes are copied
		// one by one. create() runs before the fragments, actions and firing phases are cloned
		// onto it.
		IBizRule clone = (IBizRule) OMWrapper.getObject(IBizRule.class);
		clone.setName(destName);
		clone.setDescription(m_curRule.getDescription());
		clone.setTrigger(m_curRule.getTrigger());
		clone.setParentKey(parentId);
		clone.setComments(m_curRule.getComments());
		clone.setRuleClassificationName(m_curRule.getRuleClassificationName());
		clone.setDefaultPriority(m_curRule.getDefaultPriority());
		clone.setDisableFlg(m_curRule.getDisableFlg());
		clone.create();
		m_curRule.cloneFragments(clone);
		m_curRule.cloneActions(clone);
		m_curRule.cloneFiringPhases(clone);
		return clone;
	}

	/**
	 * this method compares the rule name and the rule's properties with the
	 * destination's rules and properties
	 * 
	 * @return true if any conflict was found
	 * @throws ICCException
	 */
	public boolean compareRulesAndProperties(Long srcId, String srcType,
			Long destId, String destType, String newRuleName,
			Hashtable conflicts, ArrayList conflictRules,
			ArrayList conflictProperties) throws ICCException {
		// Relies on the fields filled by cacheData and on m_curRule, so it must run after both are
		// set. conflict1 flags a rule name clash, and finConflict2 and finConflict3 record whether
		// any fragment or action produced a property type clash.
		boolean conflict1 = false;
		boolean conflict2 = false;
		boolean conflict3 = false;
		boolean finConflict2 = false;
		boolean finConflict3 = false;
		IPresRule destRule;
		String destRuleName;
		// A destination rule with the same name as newRuleName is recorded as a name conflict. One
		// conflict entry is added per matching rule.
		for (int i = 0; i < destRuleArray.size(); i++) {
			destRule = (IPresRule) destRuleArray.get(i);
			destRuleName = destRule.getName();
			// Rule names are compared case-sensitively, while property names below are compared
			// ignoring case. A name repeated by several destination rules is added once per rule.
			if (destRuleName.equals(newRuleName)) {
				conflict1 = true;
				conflictRules.add(destRuleName);
			}
		}

		ArrayList frags = m_curRule.getFragments();
		Iterator iter = frags.iterator();
		while (iter.hasNext()) {
			IBizRuleFragment f = (IBizRuleFragment) iter.next();
			if (f != null && (f.getProperty1() != null
					|| f.getProperty2() != null)) {
				conflict2 = checkConflicts(f.getProperty1(), f.getProperty2(),
						conflicts, conflictRules, conflictProperties);
			}
			// Once any fragment reports a conflict, finConflict2 stays true for the rest of the
			// loop. All fragments are still checked so every conflicting property lands in
			// conflictProperties.
			if (conflict2) {
				finConflict2 = true;
			}
		}
		ArrayList actions = m_curRule.getActions();
		Iterator actIter = actions.iterator();
		while (actIter.hasNext()) {
			IBizRuleAction ra = (IBizRuleAction) actIter.next();
			// Actions name a single property, so only the first slot of checkConflicts is used.
			if (ra != null && (ra.getPropName() != null)) {
				conflict3 = checkConflicts(ra.getPropName(), null, conflicts,
						conflictRules, conflictProperties);
			}
			if (conflict3) {
				finConflict3 = true;
			}
		}
		if (conflict1 || finConflict2 || finConflict3)
			return true;
		else
			return false;
	}

	/**
	 * this method checks whether the given properties have a different type in
	 * the source and in the destination
	 * 
	 * @param prop1
	 *            first property name from the rule
	 * @param prop2
	 *            second property name from the rule
	 * @return true if a type conflict was found
	 */
	public boolean checkConflicts(String prop1, String prop2,
			Hashtable conflicts, ArrayList conflictRules,
			ArrayList conflictProperties) {
		// Types are compared by name lookup, ignoring case. When the source scope holds the same
		// name more than once, the last entry wins.
		IBizProperty property;
		String pName;
		boolean prop1Conflict = false;
		boolean prop2Conflict = false;
		Long prop1Type = null;
		Long prop2Type = null;
		for (int i = 0; i < srcPropValArray.size(); i++) {
			property = (IBizProperty) srcPropValArray.get(i);
			pName = property.getName();
			if (prop1 != null && pName.equalsIgnoreCase(prop1))
				prop1Type = property.getType();
			if (prop2 != null && pName.equalsIgnoreCase(prop2))
				prop2Type = property.getType();
		}
		// Example: source "Color" has type 2 and destination "color" has type 3, so prop1 =
		// "Color" conflicts and "Color" is added in the rule's spelling. Equal types, or a name
		// missing on either side, give no conflict.
		for (int j = 0; j < destPropValArray.size(); j++) {
			property = (IBizProperty) destPropValArray.get(j);
			pName = property.getName();
			Long pType = property.getType();
			// If a destination has a property that the source scope lacks, the source type stays
			// null and no conflict is recorded. Each conflicting name is recorded only once.
			if (prop1 != null && pName.equalsIgnoreCase(prop1) && prop1Type != null
					&& prop1Type.intValue() != pType.intValue()) {
				prop1Conflict = true;
				if (!conflictProperties.contains(prop1))
					conflictProperties.add(prop1);
			}
			if (prop2 != null && pName.equalsIgnoreCase(prop2) && prop2Type != null
					&& prop2Type.intValue() != pType.intValue()) {
				prop2Conflict = true;
				if (!conflictProperties.contains(prop2))
					conflictProperties.add(prop2);
			}
		}
		if (prop1Conflict || prop2Conflict)
			return true;
		else
			return false;
	}

	/**
	 * this method creates the properties used by the rule in the destination
	 * if they don't exist there
	 * 
	 * @param destType
	 *            destination type
	 * @param destId
	 *            destination key
	 * @throws ICCException
	 */
	public void createProperties(String destType, Long destId)
			throws ICCException {
		// Walks the same fragment and action properties that compareRulesAndProperties checked, so
		// it only sees properties already proven free of type clashes.
		ArrayList frags = m_curRule.getFragments();
		Iterator iter = frags.iterator();
		while (iter.hasNext()) {
			IBizRuleFragment f = (IBizRuleFragment) iter.next();
			if (f != null && (f.getProperty1() != null
					|| f.getProperty2() != null)) {
				checkAndCreateProperties(f.getProperty1(), f.getProperty2(),
						destType, destId);
			}
		}
		ArrayList actions = m_curRule.getActions();
		Iterator actIter = actions.iterator();
		while (actIter.hasNext()) {
			IBizRuleAction ra = (IBizRuleAction) actIter.next();
			if (ra != null && (ra.getPropName() != null)) {
				checkAndCreateProperties(ra.getPropName(), null, destType,
						destId);
			}
		}
	}

	/**
	 * this method creates a property in the destination, copied from the
	 * source, if it doesn't exist there
	 * 
	 * @param prop1
	 *            first property name
	 * @param prop2
	 *            second property name
	 * @param destType
	 *            destination type
	 * @param destId
	 *            destination key
	 * @throws ICCException
	 */
	public void checkAndCreateProperties(String prop1, String prop2,
			String destType, Long destId) throws ICCException {
		// Creates each named property at the destination only if the destination scope lacks it
		// and the source scope defines it. A property unknown to the source is skipped silently.
		Long prop1Type = null;
		Long prop2Type = null;
		IBizProperty property;
		IBizProperty property1 = null;
		IBizProperty property2 = null;
		String pName;
		Long pType;
		boolean prop1Exists = false;
		boolean prop2Exists = false;
		User curUser = User.getCurrentUser();
		GregorianCalendar calendar = new GregorianCalendar();
		Timestamp currTime = new Timestamp(calendar.getTimeInMillis());
		for (int i = 0; i < srcPropValArray.size(); i++) {
			property = (IBizProperty) srcPropValArray.get(i);
			pName = property.getName();
			if (prop1 != null && pName.equalsIgnoreCase(prop1)) {
				prop1Type = property.getType();
				property1 = property;
			}
			if (prop2 != null && pName.equalsIgnoreCase(prop2)) {
				prop2Type = property.getType();
				property2 = property;
			}
		}
		// Existence is decided by name alone, ignoring case; a destination property of the same
		// name but a different type counts as existing.
		for (int j = 0; j < destPropValArray.size(); j++) {
			property = (IBizProperty) destPropValArray.get(j);
			pName = property.getName();
			pType = property.getType();
			if (prop1 != null && pName.equalsIgnoreCase(prop1))
				prop1Exists = true;
			if (prop2 != null && pName.equalsIgnoreCase(prop2))
				prop2Exists = true;
		}
		if (!prop1Exists && (prop1Type != null)) {
			Long modId = null;
			modId = destId;
			p = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
			// The new property is built from a fresh PropertyBean and parented directly under
			// destId. It copies type, localizable flag, locale and default value from the source
			// definition, uses access key 1, and stamps the current user and one shared timestamp
			// as creator, updater and owner.
			PropertyBean m_propertyBean = (PropertyBean) OMWrapper
					.getObjectByName("com.selnolia.bean.simple.PropertyBean");
			m_propertyBean.setName(prop1);
			m_propertyBean.setPropertyType(prop1Type);
			m_propertyBean.setParentKey(modId);
			m_propertyBean.setLocalizable(property1.getLocalizable());
			m_propertyBean.setLocale(property1.getLocaleName());
			m_propertyBean.setDefaultValue(property1.getDefaultValue());
			m_propertyBean.setAccessKey(new Long(1));
			m_propertyBean.setCreatedBy(curUser.getUserKey());
			m_propertyBean.setCreateDate(currTime);
			m_propertyBean.setUpdatedBy(curUser.getUserKey());
			m_propertyBean.setUpdateDate(currTime);
			m_propertyBean.setOwnedBy(curUser.getUserKey());
			m_propertyBean.setStorefrontKey(StorefrontContext
					.getStorefrontContext().getCurrentStorefrontKey());
			// Each bean is persisted through its own new DataContext. The cached destPropValArray
			// is not updated afterwards.
			m_propertyBean.persist(new DataContext());
		}
		// Same steps as for prop1, using the second source definition.
		if (!prop2Exists && (prop2Type != null)) {
			Long modId = null;
			modId = destId;
			PropertyBean m_propertyBean = (PropertyBean) OMWrapper
					.getObjectByName("com.selnolia.bean.simple.PropertyBean");
			m_propertyBean.setName(prop2);
			m_propertyBean.setPropertyType(prop2Type);
			m_propertyBean.setParentKey(modId);
			m_propertyBean.setLocalizable(property2.getLocalizable());
			m_propertyBean.setLocale(property2.getLocaleName());
			m_propertyBean.setDefaultValue(property2.getDefaultValue());
			m_propertyBean.setAccessKey(new Long(1));
			m_propertyBean.setCreatedBy(curUser.getUserKey());
			m_propertyBean.setCreateDate(currTime);
			m_propertyBean.setUpdatedBy(curUser.getUserKey());
			m_propertyBean.setUpdateDate(currTime);
			m_propertyBean.setOwnedBy(curUser.getUserKey());
			m_propertyBean.setStorefrontKey(StorefrontContext
					.getStorefrontContext().getCurrentStorefrontKey());
			m_propertyBean.persist(new DataContext());
		}
	}

	/**
	 * this method caches the properties and rules in scope of the source and
	 * the destination
	 * 
	 * @param srcId
	 *            source key
	 * @param srcType
	 *            source type
	 * @param destId
	 *            destination key
	 * @param destType
	 *            destination type
	 * @throws ICCException
	 */
	public void cacheData(Long srcId, String srcType, Long destId, String destType)
			throws ICCException {
		// Source types other than MG, Mod and ModRoot leave the source fields as they were. A
		// model source is reached through its item's version to find the model key.
		if (srcType.equals("MG")) {
			IBizModelGroup srcItem = (IBizModelGroup) OMWrapper.getObject(
					IBizModelGroup.class, srcId);
			srcPropValArray = srcItem.getPropertiesInScope();
			srcRuleArray = srcItem.getRules();
		} else if (srcType.equals("Mod") || srcType.equals("ModRoot")) {
			IBizItem item = (IBizItem) OMWrapper.getObject(IBizItem.class,
					srcId);
			IBizVersion ver = (IBizVersion) OMWrapper.getObject(
					IBizVersion.class, item.getVersionId());
			IBizModel srcItem = (IBizModel) OMWrapper.getObject(IBizModel.class,
					ver.getModelID());
			srcPropValArray = srcItem.getPropertiesInScope();
			srcRuleArray = srcItem.getRules();
		}
		// The destination fields are read by the conflict check and property creation, so they
		// must describe the scope the rule will live in.
		if (destType.equals("MG")) {
			IBizModelGroup destItem = (IBizModelGroup) OMWrapper.getObject(
					IBizModelGroup.class, destId);
			destPropValArray = destItem.getPropertiesInScope();
			destRuleArray = destItem.getRules();
		} else if (destType.equals("Mod") || destType.equals("ModRoot")) {
			IBizModel destItem = null;
			IPresItem item = null;
			// destId is first tried as a model key, and the model's root item supplies RootItemId.
			try {
				destItem = (IBizModel) OMWrapper.getObject(IBizModel.class,
						destId);
				item = destItem.getRootItem();
			} catch (NoDataFoundException e) {
				// the destination key is an item key, not a model key
				item = (IPresItem) OMWrapper.getObject(IPresItem.class, destId);
				IBizVersion ver = (IBizVersion) OMWrapper.getObject(
						IBizVersion.class, item.getVersionId());
				Long modelId = ver.getModelID();
				destItem = (IBizModel) OMWrapper.getObject(IBizModel.class,
						modelId);
			}
			destPropValArray = destItem.getPropertiesInScope();
			destRuleArray = destItem.getRules();
			// RootItemId is set only for model destinations, as the root item key in text form.
			request.setAttribute("RootItemId", item.getId().toString());
		}
	}

	// Copying model group logic.
	private void copyToModelGroup(Long srcId, String srcType, Long destId,
			String destType, String destName, Hashtable conflicts)
			throws ICCException {

		// Only the exact value "continueCopying" triggers the copy. Any other value, or none,
		// stops after the recursion and name checks.
		String continueCopying = request.getParameter("continueCopying");

		// If the source is a model or subassembly item, copy the model it
		// belongs to.
		if (srcType.equals("Mod") || srcType.equals("OCSA")
				|| srcType.equals("OISA")) {
			IBizItem item = (IBizItem) OMWrapper.getObject(IBizItem.class,
					srcId);
			srcId = item.getModel().getId();
		}

		IBizModelGroupsAndModels destMGM = (IBizModelGroupsAndModels) OMWrapper
				.getObject(IBizModelGroupsAndModels.class, destId);

		// canCopy rejects the copy with RECURSIVE_CHECK_FAIL and records no conflict, so execute
		// can still set refresh to "1".
		if (!destMGM.canCopy(srcId)) {
			request.setAttribute("errorMessage", UtilityFunctions
					.lookupVMResString("RECURSIVE_CHECK_FAIL"));
		} else {

			IBizModelGroupsAndModels srcMGM = (IBizModelGroupsAndModels) OMWrapper
					.getObject(IBizModelGroupsAndModels.class, srcId);

			// Create conflict resolutions in case there are any name
			// conflicts.
			if (destMGM.doesSpecifiedChildNameExist(destName)) {

				// Name conflicts accumulate under the key NAME_CONFLICTS, so a list left by an
				// earlier step is extended, not replaced.
				ArrayList nameConflicts = (ArrayList) conflicts
						.get("NAME_CONFLICTS");
				if (nameConflicts == null) {
					nameConflicts = new ArrayList();
				}
				ConflictResolver cr = new ConflictResolver(srcId, srcType,
						destId,
						destType,
						UtilityFunctions
								.lookupVMResString("MODEL_GROUP_CHILD_EXISTS"),
						false);
				nameConflicts.add(cr);
				conflicts.put("NAME_CONFLICTS", nameConflicts);
				return;
			}

			// Copy the source if the user has pressed on the continue copying
			// button.
			if (continueCopying != null
					&& continueCopying.equals("continueCopying")) {
				// The true flag and the shared conflicts table are passed through to copyChild,
				// which may add further entries.
				destMGM.copyChild(srcMGM, destName, true, conflicts);
			}
		}
	}

	// Copying to an item root.
	private void copyToItemRoot(Long srcId, String srcType, Long destId,
			String destType, String destName, Hashtable conflicts)
			throws ICCException {

		String continueCopying = request.getParameter("continueCopying");
		IBizItem destItem = (IBizItem) OMWrapper.getObject(IBizItem.class,
				destId);

		if (!destItem.canCopy(srcId)) {
			request.setAttribute("errorMessage", UtilityFunctions
					.lookupVMResString("RECURSIVE_CHECK_FAIL"));
		} else {

			IBizItem srcItem = (IBizItem) OMWrapper.getObject(IBizItem.class,
					srcId);

			// Create conflict resolutions in case there are any name
			// conflicts.
			ArrayList conflictingItems = new ArrayList();
			// doNameConflictsExist fills conflictingItems with the clashing entries, and all of
			// them are appended to NAME_CONFLICTS before returning without copying.
			if (destItem.doNameConflictsExist(srcItem, destName,
					conflictingItems)) {

				ArrayList nameConflicts = (ArrayList) conflicts
						.get("NAME_CONFLICTS");
				if (nameConflicts == null) {
					nameConflicts = new ArrayList();
				}

				nameConflicts.addAll(conflictingItems);
				conflicts.put("NAME_CONFLICTS", nameConflicts);
				return;
			}

			// Copy the source if the user has pressed on the continue copying
			// button.
			if (continueCopying != null
					&& continueCopying.equals("continueCopying")) {
				// After embedding, the cached tree stored under destId is rebuilt so later views
				// see the new children.
				srcItem.embed(destItem, destName, conflicts);
				reloadModel(destId);
			}
		}
	}

	// Copying option class logic.
	private void copyToOptionClass(Long srcId, String srcType, Long destId,
			String destType, String destName, Hashtable conflicts)
			throws ICCException {
		// An option class destination uses the item root logic, then rebuilds the tree under the
		// destination's root model key. This reload also runs when the copy step stopped on an
		// error or conflict.
		copyToItemRoot(srcId, srcType, destId, destType, destName, conflicts);

		// reload the model...
		IBizItem i = (IBizItem) OMWrapper.getObject(IBizItem.class, destId);
		reloadModel(i.getRootModelKey());
	}

	// Convert the input parameter into a Long object.
	private Long getId(String reqParam) throws ICCException {
		String strId = request.getParameter(reqParam);
		Long lId = null;

		try {
			lId = new Long(strId);
		} catch (NumberFormatException e) {
			throw new ICCException("NumberFormatException");
		}

		return lId;
	}

	/**
	 * Rebuilds the tree for modelKey and stores it in the ModelRepository singleton under the same
	 * key.
	 */
	private void reloadModel(Long modelKey) throws ICCException {
		ModelRepository mr = ModelRepository.getInstance();
		Hashtable ht = ModelTreeBuilder.getInstance().buildModelTree(modelKey);
		mr.put(modelKey, ht);
	}

	/**
	 * Maps the element and item types of the source to a resource string. For example, elementType
	 * 4 and itemType 6 give COPY_OCSA_REFERENCE_SOURCE_HEADER, and any unmatched pair returns
	 * null.
	 */
	private String getSourceHeader(int elementType, int itemType)
			throws ICCException {
		String header = null;

		if (elementType == 1) {
			header = UtilityFunctions
					.lookupVMResString("COPY_MODEL_GROUP_SOURCE_HEADER");
		} else if (elementType == 2) {
			if (itemType == 1) {
				header = UtilityFunctions
						.lookupVMResString("COPY_MODEL_SOURCE_HEADER");
			} else if (itemType == 2) {
				header = UtilityFunctions
						.lookupVMResString("COPY_OCSA_SOURCE_HEADER");
			} else if (itemType == 3) {
				header = UtilityFunctions
						.lookupVMResString("COPY_OISA_SOURCE_HEADER");
			}
		} else if (elementType == 4) {
			if (itemType == 0) {
				header = UtilityFunctions
						.lookupVMResString("COPY_ROOT_MODEL_SOURCE_HEADER");
			} else if (itemType == 1) {
				header = UtilityFunctions
						.lookupVMResString("COPY_ROOT_OCSA_SOURCE_HEADER");
			} else if (itemType == 2) {
				header = UtilityFunctions
						.lookupVMResString("COPY_ROOT_OISA_SOURCE_HEADER");
			} else if (itemType == 3) {
				header = UtilityFunctions
						.lookupVMResString("COPY_OPTION_CLASS_SOURCE_HEADER");
			} else if (itemType == 4) {
				header = UtilityFunctions
						.lookupVMResString("COPY_OPTION_ITEM_SOURCE_HEADER");
			} else if (itemType == 6) {
				header = UtilityFunctions
						.lookupVMResString("COPY_OCSA_REFERENCE_SOURCE_HEADER");
			} else if (itemType == 7) {
				header = UtilityFunctions
						.lookupVMResString("COPY_OISA_REFERENCE_SOURCE_HEADER");
			} else if (itemType == 5) {
				header = UtilityFunctions
						.lookupVMResString("COPY_MODEL_REFERENCE_SOURCE_HEADER");
			}
		}
		return header;
	}

	private String getDestinationHeader(int elementType, int itemType)
			throws ICCException {
		String header = null;
		// Element types 1 and 2 always get the model group header, whatever the item type.
		// Otherwise item types are grouped, e.g. itemType 6 gives
		// MODEL_OCSA_OPTION_CLASS_DESTINATION_HEADER and itemType 7 gives
		// OISA_OPTION_CLASS_DESTINATION_HEADER.
		if (elementType == 1 || elementType == 2) {
			header = UtilityFunctions
					.lookupVMResString("MODEL_GROUP_DESTINATION_HEADER");
		} else if (itemType == 0 || itemType == 5) {
			header = UtilityFunctions
					.lookupVMResString("OPTION_CLASS_DESTINATION_HEADER");
		} else if (itemType == 3 || itemType == 1 || itemType == 6) {
			header = UtilityFunctions
					.lookupVMResString("MODEL_OCSA_OPTION_CLASS_DESTINATION_HEADER");
		} else if (itemType == 4 || itemType == 2 || itemType == 7) {
			header = UtilityFunctions
					.lookupVMResString("OISA_OPTION_CLASS_DESTINATION_HEADER");
		}
		return header;
	}

	private String resolveSubassemblyType(Long srcId, String srcType)
			throws ICCException {
		// Item types 5, 6 and 7 map to the three reference type names. Any other type, a null
		// srcId or a non-subassembly srcType returns null.
		if (srcType.equals("Subassembly") && srcId != null) {
			IBizItem i = (IBizItem) OMWrapper.getObject(IBizItem.class, srcId);
			int type = i.getItemType().intValue();
			if (type == 5) {
				return "ModelSubassemblyReference";
			} else if (type == 6) {
				return "OCSAReference";
			} else if (type == 7) {
				return "OISAReference";
			}
		}
		return null;
	}

	/**
	 * These fields carry state between the rule copy steps. cacheData fills the four arrays, the
	 * rule overload of copy sets m_curRule, and the compare and create methods read them, so those
	 * methods only work after both have run.
	 */
	ArrayList srcPropValArray = null;
	ArrayList destPropValArray = null;
	ArrayList srcRuleArray = null;
	ArrayList destRuleArray = null;
	IBizRule m_curRule = null;
	IBizProperty p = null;
}
