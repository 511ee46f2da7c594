/*
 * Builds a DOM document that serializes a configuration model tree into a MODELER XML element. The
 * input is either a model group with all of its descendants or the single model reached from an
 * item. The export walks model groups recursively; each group or model writes its rules,
 * properties and lists. Each model first bulk-loads its items, property values, item rules and
 * localized rows into id-keyed member maps, then writes its items recursively from those maps.
 * During the walk, sets record the ids defined by the groups and models on the current path, and
 * any referenced rule, property, list or submodel outside those sets is queued. After the walk the
 * queued definitions are written under the last exported element, and subassemblies can optionally
 * be exported round by round until no new ones are referenced. The member state is only partly
 * reset by export, so one instance carries its path, scope list and rule cache from one call into
 * the next.
 */
package com.selnolia.apps.visualModeler.dataSynd;

import com.selnolia.api.apps.visualModeler.IBizConfigList;
import com.selnolia.api.apps.visualModeler.IBizConfigListValue;
import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizItemRule;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizModelTabList;
import com.selnolia.api.apps.visualModeler.IBizProdRuleItem;
import com.selnolia.api.apps.visualModeler.IBizProdRuleSet;
import com.selnolia.api.apps.visualModeler.IBizPropValue;
import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.apps.visualModeler.IBizRule;
import com.selnolia.api.apps.visualModeler.IBizRuleAction;
import com.selnolia.api.apps.visualModeler.IBizRuleActionItem;
import com.selnolia.api.apps.visualModeler.IBizRuleFragment;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.DataServicesException;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.api.xml.SelnoliaParserException;
import com.selnolia.api.xml.XMLParser;
import com.selnolia.apps.configurator.util.SortedArrayList;
import com.selnolia.apps.visualModeler.util.SortedPropertyArrayList;
import com.selnolia.apps.visualModeler.util.SortedRuleExportArrayList;
import com.selnolia.bean.simple.ConfigRuleBean;
import com.selnolia.bean.simple.ConfigRuleListBean;
import com.selnolia.bean.simple.ItemRuleBean;
import com.selnolia.bean.simple.ItemRuleListBean;
import com.selnolia.bean.simple.ItemsAllBean;
import com.selnolia.bean.simple.ItemsAllListBean;
import com.selnolia.bean.simple.ItemsBean;
import com.selnolia.bean.simple.ItemsListBean;
import com.selnolia.bean.simple.ProductRuleSetBean;
import com.selnolia.bean.simple.ProductRuleSetListBean;
import com.selnolia.bean.simple.PropertyAllBean;
import com.selnolia.bean.simple.PropertyAllListBean;
import com.selnolia.bean.simple.PropertyBean;
import com.selnolia.bean.simple.PropertyListBean;
import com.selnolia.bean.simple.PropertyValueAllBean;
import com.selnolia.bean.simple.PropertyValueAllListBean;
import com.selnolia.bean.simple.PropertyValueBean;
import com.selnolia.bean.simple.PropertyValueListBean;
import com.selnolia.bean.simple.RuleActionAllBean;
import com.selnolia.bean.simple.RuleActionAllListBean;
import com.selnolia.bean.simple.RuleActionBean;
import com.selnolia.bean.simple.RuleActionItemBean;
import com.selnolia.bean.simple.RuleActionItemListBean;
import com.selnolia.bean.simple.RuleActionListBean;
import com.selnolia.bean.simple.RuleFragmentBean;
import com.selnolia.bean.simple.RuleFragmentListBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportVisualModeler
{
  private static final Logger log = Logger.getLogger(ExportVisualModeler.class );

  /**
   * Written as the version attribute of the MODELER root element in createRootElement.
   */
  private static final String EXPORT_MODULE_VERSION = "3";

  /**
   * Version of the model item currently being exported; set in exportModel and used as the filter
   * for every bulk query made for that model.
   */
  private Long m_versionId = null;

  /**
   * Created afresh by each export call, filled by the handler calls and returned to the caller.
   */
  private Document m_xmlDoc;

  /**
   * Supported locales, read at the start of export; handlers receive the set, and query code
   * copies it into a list to filter locale rows.
   */
  private HashSet m_supporteLocaleMap = null;

  /**
   * Items of the current model version grouped by parent item id; exportModel replaces it per
   * model, and exportItems walks it from the model's item id downward to rebuild the item
   * hierarchy.
   */
  private HashMap m_modelItems = null;

  /**
   * Locale rows of items in the current version, for supported locales only, grouped by item key
   * and handed to ItemXMLHandler.
   */
  private HashMap m_itemLocales = null;

  /**
   * Property values of the current version grouped by item key; it is refilled as a side effect of
   * getPropertyValuesforItems.
   */
  private HashMap m_hmPropVals = null;

  /**
   * Item rules of the current version grouped by item id, each list in sequence order.
   */
  private HashMap m_hmItemRules = null;

  /**
   * Property beans keyed by property key, limited to properties that have a value in the current
   * version; exportPropertyValues reads type and name from them.
   */
  private HashMap m_hmProperties = null;

  /**
   * Dotted path of the group or model being exported; addToPath extends it on entry and
   * popFromPath is called on exit.
   */
  private StringBuffer m_sCurMorMGpath = new StringBuffer();

  /**
   * Maps each path string reached during the walk to the element serialized for it.
   */
  private Map m_pathAndXMLDocNodeMap = new HashMap();

  /**
   * Ids of models and subassemblies whose definitions are part of this export; a model group
   * export fills it with the whole flattened tree up front, and each subassembly exported from
   * outside is added before it is written.
   */
  private List m_subIdsDefInExpScopeList = new ArrayList();

  /**
   * Submodel ids referenced but not in m_subIdsDefInExpScopeList; exportSubasmbliesDefOutside
   * drains it, and it is also handed to ItemXMLHandler.
   */
  private Set m_subIdDefOutsideTheTree = new HashSet();

  /**
   * Ids of properties defined by the groups and models on the current walk path; any referenced
   * property id missing from it is queued in m_propDefOutsideTheTree.
   */
  private Set m_propIdsDefInExpScopeSet = new HashSet();

  /**
   * Queued property id mapped to the model or model group in whose scope it was found; that owner
   * becomes the current scope when the property is exported later.
   */
  private Map m_propDefOutsideTheTree = new HashMap();

  /**
   * Ids of rules defined on the current walk path; exportRules adds to it and popRuleItems removes
   * a node's rules when that node is done.
   */
  private Set m_ruleIdsDefInExpScopeSet = new HashSet();

  /**
   * Queued rule id mapped to the model in whose item rules it was found.
   */
  private Map m_ruleDefOutsideTheTree = new HashMap();

  /**
   * Ids of lists defined on the current walk path, used to decide whether a referenced list must
   * be queued.
   */
  private Set m_listIdsDefInExpScopeSet = new HashSet();

  /**
   * Lists referenced by list-valued properties or property values but not defined on the walk
   * path; written by exportListsDefOutside.
   */
  private Set m_listDefOutsideTheTree = new HashSet();

  /**
   * Element that receives the queued definitions; each group or model sets it to its own element
   * after its export finishes, so a group export ends with the top group's element and a
   * subassembly export with that subassembly's element.
   */
  private Element m_rootForItemDefOutside;

  /**
   * Set while a model is exported; find lookups check it before m_currentMG, so inside a group a
   * model's own scope is searched first.
   */
  private IBizModel m_currentModel = null;

  /**
   * Group whose scope is searched when no model is current; exportModel leaves it untouched, so it
   * still holds the enclosing group while that group's models are written.
   */
  private IBizModelGroup m_currentMG = null;

  /**
   * Localized rows of every property value in the current version, keyed by property value key.
   */
  private HashMap m_localizedPropVals = null;

  /**
   * Rules in scope of the current model keyed by rule id, passed to ItemRuleXMLHandler so item
   * rules can be matched to their definitions.
   */
  private HashMap m_ruleDefinitionMap = null;
  //class to sort child rule fragments in order
    
  class CompareChildFragments implements Comparator {
	    
    /**
     * Orders by sequence number, then by fragment string; two fragments at sequence 3 with strings
     * "(" and ")" sort as "(" then ")" because '(' has the lower character code. Any exception is
     * logged and the pair compares as equal, so Collections.sort, which is stable, keeps their
     * given order.
     */
    public int compare(Object obj1,Object obj2) {
        int result = 0;
	try{
	  Long seq1 = ((IBizRuleFragment) obj1).getSequenceNumber();
	  Long seq2 = ((IBizRuleFragment) obj2).getSequenceNumber(); 
	  result = seq1.compareTo(seq2);
	  //if the seq number is the same then compare the fragment string
	  //this is to order the ( ) pairs in the correct order
	  if(result==0) {
	    String str1 = ((IBizRuleFragment) obj1).getFragmentString();
	    String str2 = ((IBizRuleFragment) obj2).getFragmentString();
	    result = str1.compareTo(str2);
	  }
	}catch(Exception e) { 
	  log.error("Exception occured while sorting "+e);
	}
	return result;
    }
  }
	    
  /**
   * Orders actions by sequence number and breaks ties by action type, so two actions at sequence 2
   * with types 5 and 1 come out as type 1 then type 5; an exception is logged and the pair
   * compares as equal.
   */
  class CompareActions implements Comparator {
    public int compare(Object obj1,Object obj2) {
        int result = 0;
	try{
	  Long seq1 = ((IBizRuleAction) obj1).getSequenceNumber();
	  Long seq2 = ((IBizRuleAction) obj2).getSequenceNumber();
	  result = seq1.compareTo(seq2);
	  if(result==0) {
	    Long type1 = ((IBizRuleAction) obj1).getActionType();
	    Long type2 = ((IBizRuleAction) obj2).getActionType();
	    result = type1.compareTo(type2);
	  }
	}catch(Exception e) {
	  log.error("Exception occured while sorting "+e);
	}
	return result;
    }
  }

  /**
   * Full export; rulesets-only mode is off.
   */
  public Document export(Long id,String modeltype, boolean expAsmblsDefOutside) throws ICCException
  {
    return export( id, modeltype, expAsmblsDefOutside, false );
  }
	 

// Overloaded export method
// Added in order to be able to export rulesets
  public Document export(Long id,String modeltype, boolean expAsmblsDefOutside, boolean exportRulesets) throws ICCException
  {
    if (id == null)
    {
      throw new ICCException("Invalid model or model group id.");
    }

    // Loaded before any element is written because every handler call and locale query reads this
    // set.
    m_supporteLocaleMap = dataSyndUtil.getSupportedLocale();

    try
    {
      XMLParser parser = new XMLParser();
      m_xmlDoc = parser.newDocument();
    }catch (SelnoliaParserException e)
    {
      throw new ICCException(e);
    }

    Element elem = createRootElement();
    // A modeltype other than "ModelGroup" or "Model" writes only the root element plus whatever
    // the outside-definition steps produce.
    if(modeltype.equals("ModelGroup"))
    {
      IBizModelGroup mg = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class,id);
      //To make sure we are exporting all the submodels
      //since the model group will cache the descendants we should get the flattened tree
      Iterator itr = mg.getModelsAndSubasmbliesInThisTree().iterator();
      while(itr.hasNext())
      {
        // Marks every model and subassembly of the tree as in scope before the walk, so a submodel
        // reference inside the group never queues a model that this export already writes.
        m_subIdsDefInExpScopeList.add(((IBizModel) itr.next()).getId());
      }
      // If exportRulesets is true, do export rulesets only
      exportModelGroup(elem, mg, exportRulesets);
    }else if(modeltype.equals("Model"))
    {
      // For "Model" the id is an item id; the model is reached through that item and exported with
      // defOutsideTree false.
      IBizItem item = (IBizItem) OMWrapper.getObject(IBizItem.class,id);
      IBizModel model = (IBizModel) item.getModel();

      exportModel(elem,model,false);
    }
    // Runs after the walk so it sees every reference collected during it; the definitions are
    // written under m_rootForItemDefOutside.
    exportItemsDefOutsideTheTree();
    if(expAsmblsDefOutside)
    {
      // Optional extra pass for submodels referenced but not inside the exported tree.
      exportSubasmbliesDefOutside(elem);
    }
    return m_xmlDoc;
  }


  /** This function creates a list of rules that are associated with
    * one or several rule sets. It does this in order to support rule sets.
    * Each rule in the list will contain a rule key.
    * The ruleset list contains rules sets
    */
  private ArrayList buildRulesetRuleList(ArrayList ruleSets)
  {
    // Collects the distinct rules referenced by the rule items of all given rule sets. The first
    // successful lookup of a rule id wins; an error while reading a set's items or a rule is
    // logged and that entry is skipped. Result order follows HashMap key iteration, not rule set
    // order, and a null or empty input gives an empty list.
    ArrayList result = new ArrayList();
    HashMap ruleMap = new HashMap();

    // Ruleset can be empty (null), if no rule sets have been created
    if( ruleSets != null  )
    {
      // Iterate through rule sets and store references to all unique
      // rules in ruleSets
      for( int i=0; i< ruleSets.size(); i++)
      {
        IBizProdRuleSet rs = (IBizProdRuleSet) ruleSets.get(i);
        ArrayList ruleItems = null;

        try
        {
          ruleItems = rs.getRuleItemList();
        }
        catch( ICCException ex )
        {
          log.error( ex.getMessage(), ex);
        }

        if(ruleItems != null )
        {
          for( int j=0; j< ruleItems.size(); j++ )
          {
            IBizProdRuleItem ri = (IBizProdRuleItem) ruleItems.get(j);
            // Only ids without a stored rule are looked up, so a rule shared by several sets is
            // fetched once; an id whose earlier lookup failed is tried again.
            if( ruleMap.get(ri.getRuleId()) == null )
            {
              try
              {
                ruleMap.put(ri.getRuleId(), ri.getRule());
              }
              catch(ICCException ex)
              {
                log.error( ex.getMessage(), ex);
              }
            }
          }
        }
      }
      // Extract all unique rules from the hash map
      Iterator iter = ruleMap.keySet().iterator();
      while(iter.hasNext())
      {
        Long ruleId = (Long) iter.next();
        result.add((IBizRule) ruleMap.get(ruleId));
      }
    }
    return result;
  }

  private Element createRootElement()
  {
    // The root element is appended to the document and registered under the starting path, so
    // every later group or model element hangs below it.
    Element elem = (Element)m_xmlDoc.createElement("MODELER");
    elem.setAttribute("version",EXPORT_MODULE_VERSION);

    m_xmlDoc.appendChild(elem);
    // On the empty buffer addToPath appends only ".", so the root's path is "." whatever name is
    // passed.
    addToPath("MODELER");

    m_pathAndXMLDocNodeMap.put(m_sCurMorMGpath.toString(),elem);

    return elem;
  }

  /**
   * Full group export; rulesets-only mode is off.
   */
  private void exportModelGroup(Element parent, IBizModelGroup mg) throws ICCException
  {
    // Call second exportModelGroup method, with false for bExportRulesetsOnly
    exportModelGroup( parent, mg, false );
  }

  /**
   * Pushes the group onto the path, serializes it, marks its lists and properties in scope, then
   * writes rules, rule sets (root group only), properties and lists. Unless only rulesets are
   * wanted, it then writes its models and recurses into its child groups. Finally it pops the path
   * and the scope entries and sets the outside-definition root to its own element.
   */
  private void exportModelGroup(Element parent, IBizModelGroup mg, boolean bExportRulesetsOnly) throws ICCException
  {
    m_currentMG = mg;
    addToPath(mg.getName());

    Element thisElem = (Element) ModelGroupXMLHandler.serializeToXML(m_xmlDoc,parent, mg);
    m_pathAndXMLDocNodeMap.put(m_sCurMorMGpath.toString(),thisElem);

    // Must come before the exports below so that rule fragments and actions referring to this
    // group's own properties or lists are not queued as outside definitions.
    populateInScopeItemLists(mg.getLists(),mg.getProperties());

    ArrayList alRule = null;
      
    // When exporting rulesets only, export just the rules used by the rulesets
    if( bExportRulesetsOnly )
    {
      // In rulesets-only mode the group's rules are replaced by just the rules that the rule sets
      // use.
      ArrayList ruleSets = getRuleSets();
      alRule = buildRulesetRuleList( ruleSets );
    }
    else
    {
      alRule = (ArrayList )mg.getRules();
    }
    
    // pathRequired is false because these rules sit in their owning group's element.
    exportRules(thisElem,alRule,false);
    
    // Export rule sets
    if(mg.getParentId().intValue() == -1)
    {
    // export rulesets only from root model
      ArrayList alrulesets = getRuleSets();
      // The rule sets receive the same rule list that was exported above, so in rulesets-only mode
      // they see only the rules they use.
      exportRuleSets(thisElem,alrulesets,alRule);
    }
   
    ArrayList alProp = (ArrayList )mg.getProperties();
    exportProperties(thisElem,alProp,false);

    ArrayList alList = (ArrayList )mg.getLists();
    //these list could also be defined at the models exporting the items flag
    //to indicate a not root list
    exportLists(thisElem,alList,false);

    // Models are written before child groups; in rulesets-only mode neither is written.
    if( !bExportRulesetsOnly )
    {
      ArrayList alModel = mg.getModelsAndSubassemblies();
      exportModels(thisElem,alModel);

      ArrayList alModelGroup = (ArrayList )mg.getChildren();
      Iterator itr = alModelGroup.iterator();
      while(itr.hasNext())
      {
        IBizModelGroup cmg = (IBizModelGroup) itr.next();
        exportModelGroup(thisElem,cmg);
      }
    }
    popFromPath();
    // Set after the children return, so when the walk ends it holds the outermost group's element.
    m_rootForItemDefOutside = thisElem;
    // Removing this group's ids keeps sibling groups from treating them as in scope.
    popListItems(alList);
    popPropItems(alProp);
    popRuleItems(alRule);
    // Cleared rather than restored to the parent group; the parent has already written its rules,
    // properties, lists and models before its children, so it does not read m_currentMG again.
    m_currentMG = null;
  }

  private void exportRuleSets(Element parent, ArrayList alrulesets, ArrayList ruleDefns) throws ICCException
  {
    // Rule sets are written in the order getRuleSets returns them, which is ascending RuleSetName.
    Iterator itr = alrulesets.iterator();
    while (itr.hasNext())
    {
      IBizProdRuleSet prodRuleset = (IBizProdRuleSet) itr.next();
      RuleSetXMLHandler.serializeToXML(m_xmlDoc,parent, prodRuleset, ruleDefns);
    }
  }

  private ArrayList getRuleSets() throws ICCException
  {
    // Loads every stored rule set sorted by name and wraps each bean in a new IBizProdRuleSet.
    ProductRuleSetListBean rulesetlist = (ProductRuleSetListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ProductRuleSetListBean");
    rulesetlist.addSort("RuleSetName", true);
    DataContext dc = new DataContext();
    dc.setMaxResults(-1);
    rulesetlist.restore(dc,null);
    ArrayList alRuleSets = new ArrayList();

    ListIterator li = rulesetlist.getIterator();
    while(li.hasNext()) {
      ProductRuleSetBean bean = (ProductRuleSetBean) li.next();
      IBizProdRuleSet p = (IBizProdRuleSet) OMWrapper.getObject(IBizProdRuleSet.class);
      p.setRuleSet(bean);
      alRuleSets.add(p);
    }

    return alRuleSets;
  }

  private void exportModels(Element parent,ArrayList alModel) throws ICCException
  {
    // Each model is exported as part of the tree, with defOutsideTree false.
    Iterator itr = alModel.iterator();
    while(itr.hasNext())
    {
      exportModel(parent,(IBizModel) itr.next(),false);
    }
  }

  /**
   * Pushes the model onto the path and serializes it. It then bulk-loads everything keyed by its
   * item's version into the member maps and marks its lists and properties in scope. Next it
   * writes rules, properties, lists, the item's property values and item rules, the item
   * hierarchy, constraint tables, worksheets and tab settings, and finally pops path and scope.
   */
  private void exportModel(Element parent, IBizModel model, boolean defOutsideTree) throws ICCException
  {
    m_currentModel = model;
    addToPath(model.getName());

    IBizItem item = (IBizItem) model.getItem();
    // Every bulk query below filters on this version, so the maps hold only this model's data.
    m_versionId = item.getVersionId();
    
    ArrayList supportedLangList = new ArrayList();
    // A list copy of the locale set is needed because the locale query takes a list.
    supportedLangList.addAll(m_supporteLocaleMap);
    //exporting model
    Element thisElem = (Element) ModelXMLHandler.serializeToXML(m_xmlDoc,parent,model,item,m_supporteLocaleMap,defOutsideTree);

    // Code to put the most up-to-date model on the tree
    ArrayList alProperties = getPropertyValuesforItems(m_versionId);
    // The call before it refilled m_hmPropVals and returned the distinct property keys; only those
    // properties are loaded here.
    m_hmProperties = getAllPropertiesforPropertyValues(alProperties);

    // These maps are replaced for each model, so they never mix rows from two versions.
    m_hmItemRules = getItemRulesforItems(m_versionId);
    m_modelItems = getAllModelItems(m_versionId);
    m_itemLocales = getItemsLocale(supportedLangList,m_versionId);
    m_localizedPropVals = getAllLocalizedPropValues(m_versionId);
    // Built through getRulesInScope, which reuses ancestor group rules from m_MGRuleCache instead
    // of querying them again for every model.
    m_ruleDefinitionMap = getRuleDefinitionsWithCache(model);
    // End of code to put the most up-to-date model on the tree

    m_pathAndXMLDocNodeMap.put(m_sCurMorMGpath.toString(),thisElem);
    // Marked before rules and properties are written so that references to this model's own
    // definitions stay in scope.
    populateInScopeItemLists(model.getLists(),model.getProperties());

    log.info("...exporting Rule Definitions");
    ArrayList alRule = (ArrayList )model.getRules();
    exportRules(thisElem,alRule,false);

    log.info("...exporting Property Definitions");
    ArrayList alProp = (ArrayList )model.getProperties();
    exportProperties(thisElem,alProp,false);

    log.info("...exporting Lists");
    ArrayList alList = (ArrayList )model.getLists();
    exportLists(thisElem,alList,false);

    log.info("...exporting Property Values");
    // Property values attached directly to the model's item; exportPropertyValues accepts null
    // when there are none.
    ArrayList alPropVal = (ArrayList) m_hmPropVals.get(item.getId());
    exportPropertyValues(thisElem,alPropVal);

    log.info("...exporting Item Rules");
    ArrayList alListItem = (ArrayList) m_hmItemRules.get(item.getId());
    if (alListItem == null)
    {
      // Falls back to the item's own rules when the bulk map has no entry for this item id.
      alListItem = (ArrayList) item.getItemRules();
    }
    exportItemRules(thisElem,alListItem);

    log.info("...exporting Items");
    // Top-level items are the children of the model's item id; null when the model has no items,
    // which exportItems skips.
    ArrayList alItem = (ArrayList) m_modelItems.get(item.getId());
    exportItems(thisElem,alItem);

    log.info("...exporting Constraint Tables");
    ArrayList constraints = (ArrayList) item.getConstraintTables();
    ConstraintXMLHandler.serializeToXML(m_xmlDoc,thisElem,constraints,m_supporteLocaleMap);

    log.info("...exporting Worksheets");
    WorksheetXMLHandler.serializeToXML(m_xmlDoc,thisElem,item);
    
    //exporting the model tab setting for modeler
    IBizModelTabList mtl = (IBizModelTabList) OMWrapper.getObject( IBizModelTabList.class , item.getId());
    // Tab settings are fetched by the model's item id, not the model id.
    ModelTabXMLHandler.serializeToXML(m_xmlDoc,thisElem,mtl.getModelTabList(),m_supporteLocaleMap);
    
    popFromPath();
    popListItems(alList);
    popPropItems(alProp);
    popRuleItems(alRule);
    // The model scope is dropped, so later lookups fall back to the enclosing group.
    m_currentModel = null;
    //used for exporting items, properties and recursivelly export everything
    m_rootForItemDefOutside = thisElem;
  }


  // Loads the property values of the version grouped by item key and returns the property ids
  protected ArrayList getPropertyValuesforItems(Long versionId) throws ObjMgrException, DataServicesException
  {
    ArrayList alPropVals = null;
    ArrayList alProperties = new ArrayList();
    HashMap hmProperties = new HashMap();
    // Replaced on every call, so only the given version's values remain.
    m_hmPropVals = new HashMap();
    
    PropertyValueListBean propValsList =
    	(PropertyValueListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.PropertyValueListBean");
    IDsQuery queryProp = QueryHelper.newWhereClause("VersionKey",3,versionId);
    // Sorting by item key, then name, makes each item's list come out in name order.
    propValsList.addSort("ItemKey", true);
    propValsList.addSort("Name", true);
    DataContext dc = new DataContext();
    dc.setMaxResults(-1);
    propValsList.restore(dc, queryProp);
    
    ListIterator propIter = propValsList.getIterator();
    while( propIter.hasNext() ) {
      PropertyValueBean pvb = (PropertyValueBean) propIter.next();
      IBizPropValue pv = (IBizPropValue) OMWrapper.getObject(IBizPropValue.class);
      pv.setPropertyValueBean(pvb);
      Long itemKey = pv.getItemKey();
      alPropVals = (ArrayList) m_hmPropVals.get(itemKey);
      if (alPropVals == null) {
        alPropVals = new ArrayList();
        m_hmPropVals.put(itemKey, alPropVals);
      }
      alPropVals.add(pv);
      // Used as a set; each distinct property key is kept once however many values refer to it.
      hmProperties.put(pv.getPropertyKey(),pv.getPropertyKey());
    }
    alProperties.addAll(hmProperties.keySet());
    //return property id's
    return alProperties;
  }

  protected HashMap getAllPropertiesforPropertyValues(ArrayList propList) throws ObjMgrException, DataServicesException
  {
    HashMap hmProperties = new HashMap();

    // A null or empty key list returns an empty map without querying.
    if(propList != null && propList.size() > 0)
    {
      PropertyListBean propListBean = (PropertyListBean) OMWrapper.getObject(PropertyListBean.class);
      IDsQuery query = QueryHelper.newWhereClause("PropertyKey",3,propList);
      DataContext dc = new DataContext();
      dc.setMaxResults(-1);
      propListBean.restore(dc, query);

      Iterator propIter = propListBean.getIterator();
      while(propIter.hasNext())
      {
        PropertyBean propBean = (PropertyBean) propIter.next();
        hmProperties.put(propBean.getPropertyKey(),propBean);
      }
    }
    return hmProperties;
  }

  protected HashMap getItemRulesforItems(Long versionId) throws ObjMgrException,DataServicesException
  {
    ArrayList alItemRules = null;
    HashMap hmItemRules = new HashMap();
    
    ItemRuleListBean irb = (ItemRuleListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ItemRuleListBean");
    IDsQuery query = QueryHelper.newWhereClause("VersionKey",3,versionId);
    // Sorting by item then sequence number puts each item's rules in sequence order inside its
    // list.
    irb.addSort("ItemKey", true);
    irb.addSort("SequenceNumber", true);
    DataContext dc = new DataContext();
    dc.setMaxResults(-1);
    irb.restore(dc, query);

    ListIterator li = irb.getIterator();
    while( li.hasNext() ) {
      ItemRuleBean itemRuleBean = (ItemRuleBean) li.next();
      IBizItemRule ir = (IBizItemRule) OMWrapper.getObject(IBizItemRule.class);
      ir.setItemRuleBean(itemRuleBean);

      Long itemKey = ir.getItemId();
      alItemRules = (ArrayList) hmItemRules.get(itemKey);
      if (alItemRules == null) {
        alItemRules= new ArrayList();
        hmItemRules.put(itemKey, alItemRules);
      }
      alItemRules.add(ir);
    }
    return hmItemRules;
  }
  
  protected HashMap getAllModelItems(Long versionId) throws ICCException
  {
    IBizItem child = null;
    ArrayList children = null; 
    HashMap hmModelItems = new HashMap();

    ItemsListBean items = (ItemsListBean) OMWrapper.getObject(ItemsListBean.class );
    IDsQuery query = QueryHelper.newWhereClause("VersionKey",3,versionId);
    // Sorting by parent, then sequence number, keeps siblings in sequence order within each
    // parent's list.
    items.addSort("ParentKey", true);
    items.addSort("SequenceNumber", true);
    DataContext dc = new DataContext();
    dc.setMaxResults(-1);
    items.restore(dc, query);
    
    ListIterator li = items.getIterator();
    while( li.hasNext() )
    {
      ItemsBean itemBean = (ItemsBean) li.next();
      child = (IBizItem) OMWrapper.getObject(IBizItem.class);
      child.setItemBean(itemBean);
      Long parentId = child.getParentId();
      children = (ArrayList) hmModelItems.get(parentId);
      if (children == null)
      {
        children = new ArrayList();
        hmModelItems.put(parentId, children);
      }
      children.add(child);
    }
   return hmModelItems;
  }

  protected HashMap getItemsLocale(ArrayList alSupportedLangList, Long versionId) throws ICCException
  {
    ArrayList locales = null;
    HashMap itemLocales = new HashMap();

    ItemsAllListBean items = (ItemsAllListBean) OMWrapper.getObject(ItemsAllListBean.class);
    // Both the locale filter and the version filter apply, so only rows for supported locales of
    // this version are grouped.
    IDsQuery query = QueryHelper.newWhereClause("Locale",3,alSupportedLangList);
    IDsQuery versionQuery = QueryHelper.addWhereClause(query,0,"VersionKey",3,versionId);
    items.addSort("ParentKey", true);
    items.addSort("SequenceNumber", true);
    DataContext dc = new DataContext();
    dc.setMaxResults(-1);
    items.restore(dc, versionQuery);
    ListIterator li = items.getIterator();
    while( li.hasNext() )
    {
      ItemsAllBean itemBean = (ItemsAllBean) li.next();
      locales = (ArrayList)itemLocales.get(itemBean.getItemKey());
      if(locales == null)
      {
        locales = new ArrayList();
        itemLocales.put(itemBean.getItemKey(), locales);
      }
      locales.add(itemBean);
    }
    return itemLocales;
  }

  private HashMap getAllLocalizedPropValues(Long versionId) throws ObjMgrException,DataServicesException
  {
    // Every localized row of every property value in the version is grouped by property value key;
    // no locale filter or sort is applied.
    HashMap localizedValueMap = new HashMap();
    ArrayList localizedValues = null;
    PropertyValueAllBean propVal;
    DataContext dc = new DataContext();
    IDsQuery query = QueryHelper.newWhereClause("VersionKey",3,versionId);
    PropertyValueAllListBean propList = (PropertyValueAllListBean) OMWrapper.getObject(PropertyValueAllListBean.class); 
    dc.setMaxResults(-1);
    propList.restore(dc,query);

    Iterator i = propList.getIterator();
    while (i.hasNext()){
      propVal = (PropertyValueAllBean)i.next();
      localizedValues = (ArrayList)localizedValueMap.get(propVal.getPropertyValueKey());
      if (localizedValues == null) {
        localizedValues = new ArrayList();
        localizedValueMap.put(propVal.getPropertyValueKey(), localizedValues);
      }
      localizedValues.add(propVal);
    }

    return localizedValueMap;
  }
  
  /**
   * Keys the model's in-scope rules by id using the model's own lookup; an ICCException is logged
   * and the map is returned with whatever was added before it.
   */
  private HashMap getRuleDefinitions(IBizModel model)
  {
    ArrayList rules = null;
    HashMap ruleMap = new HashMap();
    try 
    {
      rules = model.getRulesInScope();
      for (int i = 0; i < rules.size(); i++)
      {
        IBizRule r = (IBizRule) rules.get(i);
	ruleMap.put(r.getId(), r);
      }
    }catch( ICCException ex ) 
      {
        log.error("Could not access rules in scope for model " + model.getName());
      }
     return ruleMap;
  }

  /**
   * Same result shape as getRuleDefinitions, but it goes through getRulesInScope so ancestor group
   * rules come from m_MGRuleCache.
   */
  protected HashMap getRuleDefinitionsWithCache(IBizModel model)
  {
    ArrayList rules = null;
    HashMap ruleMap = new HashMap();
    try 
    {
      rules = getRulesInScope(model,null);
      for (int i = 0; i < rules.size(); i++)
      {
        IBizRule r = (IBizRule) rules.get(i);
	ruleMap.put(r.getId(), r);
      }
    } catch (ICCException ex) 
      {
        log.error("Could not access rules in scope for model " + model.getName());
      }
     return ruleMap;
  }
  
  /**
   * Collects the rules of the given group or, if none, the model, and then walks up through parent
   * groups until the parent key is -1. A rule from an ancestor is added only if no nearer scope
   * already has a rule of that name. For example, a model with rule R1 under a group with R1 and
   * R2 yields the model's R1, then the group's R2.
   */
  protected ArrayList getRulesInScope(IBizModel model, IBizModelGroup group) throws ICCException
  {
    //early optimization - cache the parent model group's rules so we don't retrieve them repeatedly
    ArrayList rulesInScope = new ArrayList();
    ArrayList ruleNames = new ArrayList();
    ArrayList theRules = new ArrayList();
	
    if(group!=null)
      theRules.addAll(getRules(group));
    else if(model!=null)
      theRules.addAll(getRules(model));
	
    Iterator i = theRules.iterator();
    while (i.hasNext()) {
      IBizRule r = (IBizRule)i.next();
      rulesInScope.add(r);
      ruleNames.add(r.getName());
    }
	
    Long parentKey = null;
    if(group!=null)
      parentKey = group.getDataBean().getParentKey();
    else if(model != null)
      parentKey = model.getModelBean().getParentKey();
	
    if (parentKey.longValue() != -1) {
      IBizModelGroup parent = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class, parentKey);
      // Recursion passes the parent as a group, so each ancestor is loaded through the cache.
      ArrayList parentRules = getRulesInScope(null, parent);
      Iterator j = parentRules.iterator();
      while (j.hasNext()) 
      {
        IBizRule r = (IBizRule)j.next();
        if (!ruleNames.contains(r.getName())) 
	{
          rulesInScope.add(r);
          ruleNames.add(r.getName());
        }
      }
    }
    return rulesInScope;
    
  }

  public ArrayList getRules(IBizModel model) throws ICCException
  {
    // Model rules are queried each time; only group rules are cached.
    return getRules(model.getModelBean().getModelKey());
  }
  
 public ArrayList getRules(IBizModelGroup group) throws ICCException
  {
    // Cache keyed by the group's model key; it is filled on first use and kept for the life of
    // this instance. Callers copy the cached list with addAll.
    ArrayList rules = (ArrayList)m_MGRuleCache.get(group.getDataBean().getModelKey());
    if(rules!=null)
      return rules;
	  
    rules = getRules(group.getDataBean().getModelKey());
    m_MGRuleCache.put(group.getDataBean().getModelKey(), rules);
    return rules;
 }
 
 public ArrayList getRules(Long parentKey) throws ICCException
 {
    // Loads the rules whose ParentKey equals the given key, sorted by name, and wraps each bean in
    // a new IBizRule.
    ConfigRuleListBean rulesList = (ConfigRuleListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.ConfigRuleListBean");

   IDsQuery query = QueryHelper.newWhereClause("ParentKey",3,parentKey);
   rulesList.addSort("Name", true);
   DataContext dc = new DataContext();
   dc.setMaxResults(-1);
   rulesList.restore(dc,query);

   ArrayList rules = new ArrayList();
   ListIterator li = rulesList.getIterator();
   while( li.hasNext() ) {
        ConfigRuleBean bean = (ConfigRuleBean) li.next();
        IBizRule r = (IBizRule)OMWrapper.getObject(IBizRule.class);
	r.setConfigRuleBean(bean); 
        rules.add(r);
    }
    return rules;
 }
 /**
  * Group rule lists keyed by group model key; filled by getRules(IBizModelGroup).
  */
 HashMap m_MGRuleCache = new HashMap();
 private void exportRules(Element parent,Collection alRule, boolean pathRequired) throws ICCException
  {
    // Sorts the rules, marks them in scope and bulk-loads root fragments, group fragment keys,
    // actions, localized action rows, action items and child fragments for all of them at once. It
    // then writes each rule with its fragment tree and actions. A null or empty collection writes
    // nothing.
    if(alRule!=null){
      HashMap hmRuleAction = new HashMap();
      HashMap hmFragments = new HashMap();
      ArrayList alRuleId = new ArrayList();
      
      //To avoid calling getActions() on the OM
      //Collect actions and add it to the IBizRule
	  HashMap hmActions = new HashMap();
      SortedRuleExportArrayList sortedArray = new SortedRuleExportArrayList();
      sortedArray.addAll(alRule);
      Iterator itr = sortedArray.iterator();
      while(itr.hasNext()){
        IBizRule rule = (IBizRule) itr.next();
        // Marking happens in this first pass, before any fragment is written, so rules exported
        // together count as in scope for each other.
        m_ruleIdsDefInExpScopeSet.add(rule.getId());
        alRuleId.add(rule.getId());
      }
      if (alRuleId.isEmpty()) {
        return;
      }

      // Keyed by rule key; one root fragment per rule is expected.
      HashMap hmRootFrags = getFragmentRootsforRules(alRuleId);

      //we need to get everything under the roots 
      //all the fragments for rules are from the database is required 
      ArrayList alFragKey = createFragmentList(alRuleId);

      // Fills hmActions with actions grouped by rule key and returns every action key, which
      // drives the action item query.
      ArrayList alRuleActionKeys = getActionsForRules(alRuleId,hmActions);
      HashMap hmAllLocaleRuleActions = getAllLocalesForRuleAction(alRuleId);
      
      if (!alRuleActionKeys.isEmpty())
      {
        // An empty key list skips the action item query and leaves the map empty.
        hmRuleAction = getActionItems(alRuleActionKeys);
      }
      
      if(!alFragKey.isEmpty())
      {
        // Child fragments of every group fragment of these rules, keyed by parent fragment id;
        // skipped when the rules have no group fragments.
        hmFragments = createRuleFragments(alFragKey);
      }

      itr = sortedArray.iterator();
      while(itr.hasNext())
      {
        IBizRule rule = (IBizRule) itr.next();
        Element thisElem = (Element) RuleXMLHandler.serializeToXML(m_xmlDoc,parent,rule,m_supporteLocaleMap,pathRequired);

        // If the rule is defined in the MG, start at the rootfragment, otherwise if it is defined in the MODEL
        // then use the local rootfragment, NOT the rootfragment of the MG.

        IBizRuleFragment frag =   (IBizRuleFragment) hmRootFrags.get(rule.getRuleKey());

        // No root fragment in the bulk result, so the rule's own root fragment is used.
        if (frag == null) 
        {
        // load fragment from the item itself, since this rule is defined at the MODEL level
        frag = (IBizRuleFragment) rule.getRootFragment();
        }

        if (frag != null) 
        {
          exportRuleFragments(thisElem,frag,hmFragments);
        }

        // Bulk actions are preferred; the rule's own actions are read only when the bulk map has
        // none for it.
        ArrayList alRuleAction = (ArrayList) hmActions.get(rule.getRuleKey());
        if (alRuleAction == null || alRuleAction.isEmpty()) {
		  alRuleAction = rule.getActions();
        }
        //sorting the actions to export it in the intended order
        Collections.sort(alRuleAction,new CompareActions());
	  
        // Actions are written only when at least one exists.
        if (alRuleAction != null && !alRuleAction.isEmpty()) {
        exportRuleActions(thisElem,alRuleAction,hmRuleAction,hmAllLocaleRuleActions);
        }
      }
    }
  }

  private void exportProperties(Element parent,Collection alProperty, boolean pathRequired) throws ICCException
  {
    // Two passes over the sorted properties: the first gathers ids for one query of locale rows,
    // and the second serializes each property with them.
    SortedPropertyArrayList sortedArray = new SortedPropertyArrayList();
    sortedArray.addAll(alProperty);
    Iterator itr = sortedArray.iterator();
    ArrayList alPropId = new ArrayList();
    while(itr.hasNext())
    {
      IBizProperty prop = (IBizProperty) itr.next();
      alPropId.add(prop.getId()); 
    }
    HashMap hmPropLocales = getAllLocaleProperties(alPropId);
    itr = sortedArray.iterator();
	
    while(itr.hasNext())
    {
      IBizProperty prop = (IBizProperty) itr.next();
	  
      // Type 2 properties are treated as list-valued: the default value is looked up as a list
      // name in the current model, or failing that, the current group.
      if(prop.getPropertyType().intValue() == 2)
      {
        IBizConfigList list = null;
        String listName = prop.getDefaultValue();
        if(m_currentModel != null)
          list = (IBizConfigList) m_currentModel.findList(listName);
        else if(m_currentMG != null)
          list = (IBizConfigList) m_currentMG.findList(listName);
	    
        if(list !=null)
        {
	  // A found list that is not defined on the walk path is queued for export outside the tree.
	  if (!m_listIdsDefInExpScopeSet.contains(list.getId()))
            m_listDefOutsideTheTree.add(list);
        }
      }
	  
      PropertyXMLHandler.serializeToXML(m_xmlDoc,parent,prop,m_supporteLocaleMap,pathRequired,hmPropLocales);
    }
    
  }

  private void exportItems(Element parent,ArrayList alItems) throws ICCException
  {
    // Writes each item followed by its property values, item rules and, recursively, its child
    // items; all three lookups use the item's id in the per-model maps, so the nesting depth
    // follows the data.
    if(alItems!=null){
      Element thisElem;
      IBizItem item;
      ArrayList alPropValue;
      ArrayList alItemRule;
      ArrayList alItem;

      Iterator itr = alItems.iterator();
      ArrayList alItemKey = new ArrayList();
      while(itr.hasNext())
      {
        item = (IBizItem) itr.next();
        Long id = item.getId();
        alItemKey.add(id);
      }

      itr = alItems.iterator();
	  
      while(itr.hasNext())
      {
        item =(IBizItem) itr.next();
        // The in-scope submodel list and the outside submodel set are passed along with the item
        // locale map.
        thisElem = (Element) ItemXMLHandler.serializeToXML(m_xmlDoc,parent, item,m_supporteLocaleMap,m_subIdsDefInExpScopeList,m_subIdDefOutsideTheTree, m_itemLocales);

        alPropValue = (ArrayList) m_hmPropVals.get(item.getId());
        if(alPropValue!=null)
          exportPropertyValues(thisElem,alPropValue);

        alItemRule = (ArrayList) m_hmItemRules.get(item.getId());
        if(alItemRule!=null)
          exportItemRules(thisElem,alItemRule);

        alItem = (ArrayList) m_modelItems.get(item.getId());
        // Recursion stops at items that have no entry or an empty list in m_modelItems.
        if(alItem != null && alItem.size()>0)
          exportItems(thisElem,alItem);

      }
    }
  }


  private HashMap getAllLocaleProperties(ArrayList alPropList) throws ICCException
  {
    ArrayList alSupportedLocale = new ArrayList();
    ArrayList alLocales = null;
    HashMap hmAllPropertyLocale = new HashMap();

    // With no supported locales or no property ids the method returns an empty map without
    // querying.
    if(!m_supporteLocaleMap.isEmpty() && !alPropList.isEmpty() ) {
      alSupportedLocale.addAll(m_supporteLocaleMap);

      PropertyAllListBean propList = (PropertyAllListBean)OMWrapper.getObject(PropertyAllListBean.class);
      IDsQuery query = QueryHelper.newWhereClause("Locale",3,alSupportedLocale);
      IDsQuery propQuery = QueryHelper.newWhereClause("PropertyKey",3,alPropList);
      // Joins the locale filter and the property key filter into one query, so only rows matching
      // both are grouped by property key.
      IDsQuery joinQuery = QueryHelper.joinWhereClauses(query,0,propQuery);
      DataContext dc = new DataContext();
      dc.setMaxResults(-1);
      propList.restore(dc,joinQuery);
      Iterator itr = propList.getIterator();

      while(itr.hasNext()) {
        PropertyAllBean propBean = (PropertyAllBean)itr.next();
        alLocales = (ArrayList)hmAllPropertyLocale.get(propBean.getPropertyKey());
        if(alLocales == null)
        {
          alLocales = new ArrayList();
          hmAllPropertyLocale.put(propBean.getPropertyKey(),alLocales);
        }
        alLocales.add(propBean);
      }
    }

    return hmAllPropertyLocale;

  }

  private void exportLists(Element parent,Collection alList, boolean pathRequired) throws ICCException
  {
    Element thisElem;
    IBizConfigList list;
    Iterator itr = alList.iterator();
    IBizConfigListValue listVal;
    ArrayList alListVal;

    // Writes each list element and nests every value of that list inside it; pathRequired marks
    // lists written outside their owning node.
    while( itr.hasNext() )
    {
      list = (IBizConfigList) itr.next();
      thisElem = (Element) ConfigListXMLHandler.serializeToXML(m_xmlDoc,parent,list,m_supporteLocaleMap, pathRequired );

      alListVal = (ArrayList) list.getValues();

      Iterator itrVal = alListVal.iterator();
      while(itrVal.hasNext())
      {
        listVal = (IBizConfigListValue) itrVal.next();
        ConfigListValueXMLHandler.serializeToXML(m_xmlDoc,thisElem,listVal,m_supporteLocaleMap);
      }
    }
  }

  private HashMap getFragmentRootsforRules(ArrayList alRuleId) 
    throws ObjMgrException,DataServicesException
  {
    HashMap hmRootFrags = new HashMap();
    // Root fragments are those with ParentKey -1 and the group fragment type; a later row with the
    // same rule key replaces an earlier one.
    RuleFragmentListBean frags = (RuleFragmentListBean)OMWrapper.getObjectByName("com.selnolia.bean.simple.RuleFragmentListBean" );
    IDsQuery query = QueryHelper.newWhereClause("RuleKey",3,alRuleId);
    IDsQuery parentClause = QueryHelper.addWhereClause(query,0,"ParentKey",3,new Long(-1));
    IDsQuery fragmentClause = QueryHelper.addWhereClause(parentClause,0,"FragmentType",3,new Long(0));
    DataContext dc = new DataContext();
    dc.setMaxResults(-1);
    frags.restore(dc,fragmentClause);
    ListIterator fragIter = frags.getIterator();
    while( fragIter.hasNext() ) {
      RuleFragmentBean bean = (RuleFragmentBean) fragIter.next();
      IBizRuleFragment bizRuleFrag = (IBizRuleFragment) OMWrapper.getObject(IBizRuleFragment.class);
      bizRuleFrag.setRuleFragment(bean);
      hmRootFrags.put(bizRuleFrag.getRuleKey(),bizRuleFrag);
    }
    return hmRootFrags;
  }

  private ArrayList createFragmentList(ArrayList alRuleId) 
    throws ObjMgrException,DataServicesException
  {
    ArrayList alFragKey = new ArrayList();
    
    RuleFragmentListBean frags = (RuleFragmentListBean)OMWrapper.getObjectByName("com.selnolia.bean.simple.RuleFragmentListBean" );
    // All group fragments of the rules, not only roots, so createRuleFragments can fetch the
    // children of every level in one query.
    IDsQuery query = QueryHelper.newWhereClause("RuleKey",3,alRuleId);
    IDsQuery fragmentClause = QueryHelper.addWhereClause(query,0,"FragmentType",3,new Long(0));
    DataContext dc = new DataContext();
    dc.setMaxResults(-1);
    frags.restore(dc,fragmentClause);

    ListIterator fragIter = frags.getIterator();
    while( fragIter.hasNext() ) {
      RuleFragmentBean bean = (RuleFragmentBean) fragIter.next();
      alFragKey.add(bean.getFragmentKey());
    }
    return alFragKey;
  }

  private ArrayList getActionsForRules(ArrayList alRuleId, HashMap hmActions)
    throws ObjMgrException,DataServicesException
  {
    ArrayList alRuleActionKeys = new ArrayList();
    
    // Sorting by rule key, then sequence number, gives each rule's list in hmActions its sequence
    // order before CompareActions refines ties.
    RuleActionListBean actionsList =
        (RuleActionListBean) OMWrapper.getObjectByName("com.selnolia.bean.simple.RuleActionListBean");
    actionsList.addSort("RuleKey", true);
    actionsList.addSort("SequenceNumber", true);
    DataContext dc = new DataContext();
    dc.setMaxResults(-1);
    actionsList.restore(dc,QueryHelper.newWhereClause("RuleKey", 3, alRuleId));
    ListIterator li = actionsList.getIterator();
    ArrayList actions = null;
    while( li.hasNext() ) {
      RuleActionBean bean = (RuleActionBean) li.next();
      Long ruleKey = bean.getRuleKey();
      IBizRuleAction f = (IBizRuleAction) OMWrapper.getObject(IBizRuleAction.class);
      f.setRuleActionBean(bean);
      alRuleActionKeys.add(bean.getRuleActionKey());

      actions = (ArrayList) hmActions.get(ruleKey);
      if (actions == null) {
        actions = new ArrayList();
        hmActions.put(ruleKey, actions);
      }
      actions.add(f);
    }
    return alRuleActionKeys;
  }

  private HashMap getAllLocalesForRuleAction(ArrayList alRuleId)
    throws ObjMgrException,DataServicesException
  {
    HashMap hmAllLocaleRuleAction = new HashMap();
    ArrayList alRuleActionKeys = null;

    // Rows are grouped by each row's rule action key, and that map is passed to
    // RuleActionXMLHandler.
    RuleActionAllListBean actionsList = (RuleActionAllListBean) OMWrapper.getObject(RuleActionAllListBean.class);
    actionsList.addSort("RuleKey", true);
    DataContext dc = new DataContext();
    dc.setMaxResults(-1);
    actionsList.restore(dc,QueryHelper.newWhereClause("RuleKey", 3, alRuleId));
    ListIterator li = actionsList.getIterator();
    while( li.hasNext() ) {
      RuleActionAllBean bean = (RuleActionAllBean) li.next();
      Long ruleKey = bean.getRuleActionKey();
      alRuleActionKeys = (ArrayList) hmAllLocaleRuleAction.get(ruleKey);
      if (alRuleActionKeys == null) {
        alRuleActionKeys = new ArrayList();
        hmAllLocaleRuleAction.put(ruleKey, alRuleActionKeys);
      }
      alRuleActionKeys.add(bean);
    }

    return hmAllLocaleRuleAction;
  }

  private HashMap getActionItems(ArrayList alRuleActionKeys) throws ICCException
  {
    ArrayList alActionItems = null;
    HashMap hmActionItems = new HashMap();
    // An empty key list returns an empty map without querying.
    if (!alRuleActionKeys.isEmpty()) {
      RuleActionItemListBean actionItemList = (RuleActionItemListBean) OMWrapper.getObject(RuleActionItemListBean.class);
      IDsQuery query = QueryHelper.newWhereClause("ActionKey",3,alRuleActionKeys);
      // Sorting by action then sequence number keeps each action's items in sequence order.
      actionItemList.addSort("ActionKey", true);
      actionItemList.addSort("SequenceNumber", true);
      DataContext dc = new DataContext();
      dc.setMaxResults(-1);
      actionItemList.restore(dc,query);
      ListIterator li = actionItemList.getIterator();
      while( li.hasNext() ) {
        RuleActionItemBean bean = (RuleActionItemBean) li.next();
        IBizRuleActionItem aItems = (IBizRuleActionItem) OMWrapper.getObject(IBizRuleActionItem.class);
        aItems.setRuleActionItemBean(bean);

        Long actionKey = bean.getActionKey();
        alActionItems = (ArrayList) hmActionItems.get(actionKey);
        if (alActionItems == null) {
          alActionItems = new ArrayList();
          hmActionItems.put(actionKey, alActionItems);
        }
        alActionItems.add(aItems);
      }
    }
    return hmActionItems;
  }
  
  private HashMap createRuleFragments(ArrayList alFragKey) throws ICCException
  {
    // Loads every fragment whose parent is one of the given keys and groups them by parent key;
    // order within a group is set later by CompareChildFragments.
    HashMap hmFragments = new HashMap();
    ArrayList childFrags = null;
    RuleFragmentListBean children = (RuleFragmentListBean) OMWrapper.getObject(RuleFragmentListBean.class);
    IDsQuery query = QueryHelper.newWhereClause("ParentKey",3,alFragKey);
    DataContext dc = new DataContext();
    dc.setMaxResults(-1);

    children.restore(dc,query);
    ListIterator li = children.getIterator();
    if (alFragKey != null) {
      while( li.hasNext() ) {
        RuleFragmentBean bean = (RuleFragmentBean) li.next();
        IBizRuleFragment f = (IBizRuleFragment) OMWrapper.getObject(IBizRuleFragment.class);
        f.setRuleFragment(bean);
        Long parentKey = bean.getParentKey();
        childFrags = (ArrayList) hmFragments.get(parentKey);
        if (childFrags == null) {
          childFrags = new ArrayList();
          hmFragments.put(parentKey,childFrags);
        }
        childFrags.add(f);
      }
    }
    return hmFragments;
  }

  /**
   * Queues properties named by the fragment, writes it, then writes its children sorted by
   * sequence. Group children recurse and expression children are written directly; a fragment type
   * other than these two is skipped.
   */
  private void exportRuleFragments(Element parent, IBizRuleFragment fragParent, HashMap hmFragments) throws ICCException
  {
    verifyPropDefInExportingTree(fragParent);
    Element thisElem = (Element) RuleFragmentXMLHandler.serializeToXML(m_xmlDoc,parent,fragParent,m_supporteLocaleMap);

    ArrayList alFrag = (ArrayList) hmFragments.get(fragParent.getId());
    if(alFrag == null) {
      // No bulk-loaded children for this fragment, so its own children are read.
      alFrag = fragParent.getChildren();
    }
    
    if(alFrag.size()>0)
    {
      Collections.sort(alFrag,new CompareChildFragments());
    }
    
    IBizRuleFragment frag;
    Iterator itrFrag = alFrag.iterator();
    while( itrFrag.hasNext() )
    {
      frag =(IBizRuleFragment) itrFrag.next();
      int type = frag.getFragmentType().intValue();
      // 0: group fragment with children, 1: expression fragment
      switch(type)
      {
        case 0:
          exportRuleFragments(thisElem,frag,hmFragments);
          break;
        case 1:
          verifyPropDefInExportingTree(frag);
          RuleFragmentXMLHandler.serializeToXML(m_xmlDoc,thisElem,frag,m_supporteLocaleMap);
          break;
      }
    }
  }

  private void exportRuleActions(Element thisElem, ArrayList alRuleAction, HashMap hmRuleAction, HashMap hmAllLocalesRuleActions) throws ICCException
  {
    Iterator itr = alRuleAction.iterator();
    while( itr.hasNext() )
    {
      IBizRuleAction ruleAction = (IBizRuleAction) itr.next();
      IBizProperty prop = null;
      
      String propName = ruleAction.getPropName();
      if(propName!=null)
      {
        // Remembers which scope found the property so the outside export can search that same
        // scope for its list.
        Object MorMG = null;
        if(m_currentModel != null)
        {
          prop = (IBizProperty) m_currentModel.findProperty(propName);
          MorMG = m_currentModel;
        }else if(m_currentMG != null)
        {
          prop = (IBizProperty) m_currentMG.findProperty(propName);
          MorMG = m_currentMG;
        }
        if(prop !=null){
          if (!m_propIdsDefInExpScopeSet.contains(prop.getId()))
          {
            m_propDefOutsideTheTree.put(prop.getId(),MorMG);
          }
        }
      }
      Element ruleActionElem = (Element) RuleActionXMLHandler.serializeToXML(m_xmlDoc,thisElem,ruleAction,hmAllLocalesRuleActions);
      if (ruleActionElem == null) {
        // A null element ends the method, so the remaining actions of this rule are not written
        // either.
        return;
      }      
      
	  
      // Action items are looked up by the action's id in the bulk map built from action keys.
      ArrayList actionItem = (ArrayList) hmRuleAction.get(ruleAction.getId());

      if(actionItem!=null)
      {
        Iterator itemItr = actionItem.iterator();
        while( itemItr.hasNext() )
        {
          IBizRuleActionItem actItem = (IBizRuleActionItem) itemItr.next();
          ActionItemXMLHandler.serializeToXML(m_xmlDoc,ruleActionElem,actItem);
        }
      }
    }
  }

  /**
   * For each value it queues the property if it is not in scope, queues a referenced list for
   * list-valued properties, and queues a submodel named by a submodel-name property; then it
   * writes the value with its localized rows.
   */
  private void exportPropertyValues(Element parent, ArrayList alPropValue) throws ICCException
  {
    ArrayList alPropVal = new ArrayList();
    if(alPropValue!=null)
    {
      Iterator itr = alPropValue.iterator();
      Long propKey;
      while(itr.hasNext())
      {
        IBizPropValue propVal = (IBizPropValue) itr.next();
        propKey = propVal.getPropertyId();
        PropertyBean propBean = (PropertyBean) m_hmProperties.get(propKey);	
      
        if(!m_propIdsDefInExpScopeSet.contains(propKey))
        {
          // The owner recorded is the current model; this method is reached only from exportModel
          // and exportItems, where a model is current.
          m_propDefOutsideTheTree.put(propKey,m_currentModel);
	}
        if(propBean != null) {
          if (propBean.getPropertyType().intValue() == 2)
          {
            IBizConfigList list = null;
            if(m_currentModel!=null)
              list = (IBizConfigList) m_currentModel.findList(propVal.getValue());
            else if(m_currentMG!=null)
              list = (IBizConfigList) m_currentMG.findList(propVal.getValue());
            if(list!=null)
            {
              if (!m_listIdsDefInExpScopeSet.contains(list.getId()))
                m_listDefOutsideTheTree.add(list);
            }
          }
          // The value of this property is a slash-separated model path; a resolved model outside
          // the export scope is queued as a subassembly.
          if (propBean.getName().equalsIgnoreCase("CONFIG: SUBMODEL NAME"))
          { Long modelID = getModelIdFromSubModelName(propVal.getValue());
            if(modelID != null)
              if (!m_subIdsDefInExpScopeList.contains(modelID))
                m_subIdDefOutsideTheTree.add(modelID);
          }
        }
        ArrayList localizedValues = (ArrayList)m_localizedPropVals.get(propVal.getId());
        PropValueXMLHandler.serializeToXML(m_xmlDoc,parent,propVal, localizedValues);
      }
    }
  }

  /**
   * Resolves a slash-separated path to a model id by descending through model groups from the
   * root. For root "Root" and name "Root/GroupA/Model1", "Root" is skipped, "GroupA" is found as a
   * group and "Model1" as a model in it. A bare "Model1" is looked up directly under the root. An
   * unknown group, a missing model or a lookup exception gives null.
   */
  private Long getModelIdFromSubModelName(String name)
  {
    Long modelKey = null;
    IBizModelGroup root = null;
    if (name != null) {
      try {
        root = (IBizModelGroup)OMWrapper.getObject(IBizModelGroup.class);
        // A fresh model group object is used only to reach the root group.
        root = (IBizModelGroup)root.getRootModelGroup();
        StringTokenizer st = new StringTokenizer(name, "/");
        boolean bfirstToken = true;
        while (st.hasMoreTokens()) {

          String token = (String)st.nextToken();
          if (bfirstToken) {
            if (root.getName().equals(token)) {
             // Skips the root name; a name consisting only of the root name is reported as null.
             if (!st.hasMoreTokens()) {
               return null;
             }
             token = (String)st.nextToken();
            }
            bfirstToken = false;
          }
          // Every token but the last names a group; the last names the model.
          if (st.hasMoreTokens()) {
            IBizModelGroup temp = (IBizModelGroup)root.findModelGroup(token);
            if (temp != null) {
              root = temp;
            } else {
              return null;
            }
          }
          else {
            IBizModel result = (IBizModel)root.findModel(token);
            if (result != null) {
              modelKey = result.getId();
            }

          }
        }
      }catch( ObjMgrException ex ){}
       catch( ICCException ex1 ){}
    }

    return modelKey;

  }  

  private void exportItemRules(Element parent, ArrayList alItemRule) throws ICCException
  {
    // Each rule id not in scope is queued with the current model as its owner, then the item rule
    // is written with the current model's rule definitions.
    if(alItemRule != null)
    {
      Iterator itr = alItemRule.iterator();
      IBizItemRule itemRule;
      Long ruleKey;
      while(itr.hasNext())
      {
        itemRule = (IBizItemRule) itr.next();
        ruleKey = itemRule.getRuleId();
        if(!m_ruleIdsDefInExpScopeSet.contains(ruleKey))
          m_ruleDefOutsideTheTree.put(ruleKey,m_currentModel);
        ItemRuleXMLHandler.serializeToXML(m_xmlDoc,parent,itemRule,m_supporteLocaleMap, m_ruleDefinitionMap);
      }
    }
  }

  private void addToPath(String name)
  {
    // The first call, on an empty buffer, appends only "."; later calls append "." and the name,
    // so after the root, group G and model M the path reads "..G.M".
    if(m_sCurMorMGpath.length()==0)
    {
      m_sCurMorMGpath.append(".");
    }else
    {
      m_sCurMorMGpath.append(".").append(name);
    }
  }

  private void popFromPath()
  {
    String path = m_sCurMorMGpath.toString();
    int index = path.lastIndexOf(".");
    if(index != -1)
    {
      m_sCurMorMGpath.setCharAt(index,'\0');
    }else
    {
      m_sCurMorMGpath.setCharAt(0,'\0');
    }
  }

  /**
   * Adds list ids and property ids to the in-scope sets. Properties come either as Long ids, from
   * a map's key set, or as IBizProperty objects; the first element decides which for the whole
   * collection. An empty collection adds nothing.
   */
  private void populateInScopeItemLists(Collection configlists, Collection props) throws ICCException
  {
    Iterator itr = configlists.iterator();
    while(itr.hasNext())
    {
	m_listIdsDefInExpScopeSet.add(((IBizConfigList) itr.next()).getId());
    }
    itr = props.iterator();
    // props holds either property ids or property objects
    if(itr.hasNext() && (itr.next() instanceof Long )) {
	  itr = props.iterator();
	  while(itr.hasNext()) {
            m_propIdsDefInExpScopeSet.add(itr.next());
	  }
    } else {
          itr = props.iterator();
	  while(itr.hasNext()) {
	    m_propIdsDefInExpScopeSet.add(((IBizProperty) itr.next()).getId());
	  }
    }
  }

  private void exportSubasmbliesDefOutside(Element parent) throws ICCException
  {
    // The set is copied and cleared first because exportModel can queue new subassemblies into it
    // while this round runs; those are handled by the recursive call below.
    Set tempSubIdSet = new HashSet();
    IBizModel m;

    tempSubIdSet.addAll(m_subIdDefOutsideTheTree);
    m_subIdDefOutsideTheTree.clear();

    Iterator itr = tempSubIdSet.iterator();
    Long subId;
    while(itr.hasNext())
    {
      subId = (Long) itr.next();
      m = (IBizModel) OMWrapper.getObject(IBizModel.class,subId);

      // Marked in scope before export, so references to it from later models do not queue it
      // again.
      m_subIdsDefInExpScopeList.add(subId);
      // defOutsideTree true is passed to the model handler, and after each model its own queued
      // rules, properties and lists are written under its element.
      exportModel(parent,m,true);
      exportItemsDefOutsideTheTree();
    }
    if(m_subIdDefOutsideTheTree.size()>0)
    {
      exportSubasmbliesDefOutside(parent);
    }
  }

  /**
   * Marks the queued lists and properties in scope, then writes rules, properties and lists in
   * that order. Writing rule fragments and actions can queue more properties, and list-valued
   * properties can queue more lists, so the later steps see what the earlier ones add.
   */
  private void exportItemsDefOutsideTheTree() throws ICCException
  {
    populateInScopeItemLists(m_listDefOutsideTheTree, m_propDefOutsideTheTree.keySet());
    exportRulesDefOutside();
    exportPropsDefOutside();
    exportListsDefOutside();
  }

  private void exportListsDefOutside() throws ICCException
  {
    // pathRequired is true because these lists are written away from their owning node; afterwards
    // both list sets are emptied.
    exportLists(m_rootForItemDefOutside,m_listDefOutsideTheTree,true);
    m_listDefOutsideTheTree.clear();
    m_listIdsDefInExpScopeSet.clear();
  }
  private void exportPropsDefOutside() throws ICCException
  {
    Iterator itr;
    Collection propArray = new ArrayList(1);
    ArrayList propList = new ArrayList();
    Long propId;
    // Each property's owner is made current in turn; after the loop the owner of the last key in
    // map order stays current, and exportProperties uses it for list lookups.
    itr = m_propDefOutsideTheTree.keySet().iterator();
    Object MorMG=null;
    while(itr.hasNext())
    {
      propId = (Long) itr.next();
      MorMG = m_propDefOutsideTheTree.get(propId);
      
      if(MorMG instanceof IBizModelGroup)
      {
        m_currentMG = (IBizModelGroup) MorMG;
      }
      else
      {
        m_currentModel = (IBizModel) MorMG;
      }	     
      propList.add(propId);
    }
    if(!propList.isEmpty())
    {
      PropertyListBean propListBean = (PropertyListBean) OMWrapper.getObject(PropertyListBean.class);
      IDsQuery query = QueryHelper.newWhereClause("PropertyKey",3,propList);
      // Properties are loaded in one query sorted by key and wrapped as IBizProperty objects
      // before being written with paths.
      propListBean.addSort("PropertyKey", true);
      DataContext dc = new DataContext();
      dc.setMaxResults(-1);
      propListBean.restore(dc,query);
      Iterator propIter = propListBean.getIterator();
      while(propIter.hasNext())
      {
        PropertyBean propBean = (PropertyBean) propIter.next();
        IBizProperty bizProperty = (IBizProperty) OMWrapper.getObject(IBizProperty.class);
        bizProperty.setPropertyBean(propBean);
        propArray.add(bizProperty);
      }
      exportProperties(m_rootForItemDefOutside,propArray,true);
    }
    // Both the queue and the whole in-scope property set are emptied, not only the entries added
    // here.
    m_propDefOutsideTheTree.clear();
    m_propIdsDefInExpScopeSet.clear();
  }

  private void exportRulesDefOutside() throws ICCException
  {
    Iterator itr;
    SortedRuleExportArrayList ruleArray = new SortedRuleExportArrayList();
    SortedArrayList ruleIdList = new SortedArrayList();
    // As in exportPropsDefOutside, each rule's recorded owner becomes the current scope, and the
    // last one in map order stays set while the rules are written.
    itr = m_ruleDefOutsideTheTree.keySet().iterator();
   	
    //This code should exactly be same as the code in exportPropsDefOutside()
    Object MorMG=null;
    while(itr.hasNext()){
      Long ruleId = (Long) itr.next();
      MorMG = m_ruleDefOutsideTheTree.get(ruleId);
      if(MorMG instanceof IBizModelGroup)
      {
        m_currentMG = (IBizModelGroup) MorMG;
      }
      else
      {
        m_currentModel = (IBizModel) MorMG;
      }	     
      ruleIdList.add(ruleId);
    }
   	
    if(!ruleIdList.isEmpty())
    {
      ConfigRuleListBean configRuleList = (ConfigRuleListBean) OMWrapper.getObject(ConfigRuleListBean.class);
      // The queued rules are loaded in one query by rule key and written through exportRules with
      // paths, which marks them in scope and can queue further properties.
      IDsQuery query = QueryHelper.newWhereClause("ConfigRuleKey",3,ruleIdList);
      configRuleList.addSort("ConfigRuleKey", true);
      DataContext dc = new DataContext();
      dc.setMaxResults(-1);
      configRuleList.restore(dc,query);
      Iterator configIterator = configRuleList.getIterator();
      while(configIterator.hasNext())
      {
        ConfigRuleBean configRule = (ConfigRuleBean) configIterator.next();
        IBizRule bizRule = (IBizRule) OMWrapper.getObject(IBizRule.class);
        bizRule.setConfigRuleBean(configRule);
        ruleArray.add(bizRule);
      }
      exportRules(m_rootForItemDefOutside,ruleArray,true);
    }
    // Both the queue and the whole in-scope rule set are emptied after writing.
    m_ruleDefOutsideTheTree.clear();
    m_ruleIdsDefInExpScopeSet.clear();
  }
  private void popListItems(Collection listItems)
  {
    // Removes the ids a node added on entry so its lists stop counting as in scope once the node
    // is done.
    Iterator itrToRemove = listItems.iterator();
    while(itrToRemove.hasNext())
    {
      m_listIdsDefInExpScopeSet.remove(((IBizConfigList) itrToRemove.next()).getId());
    }
  }

  private void popPropItems(Collection propItems)
  {
    // Expects IBizProperty elements and removes their ids from the in-scope set.
    Iterator itrToRemove = propItems.iterator();
    while(itrToRemove.hasNext())
    {
      m_propIdsDefInExpScopeSet.remove(((IBizProperty) itrToRemove.next()).getId());
    }
  }

  private void popRuleItems(Collection ruleItems)
  {
    // Expects IBizRule elements and removes their ids from the in-scope set.
    Iterator itrToRemove = ruleItems.iterator();
    while(itrToRemove.hasNext())
    {
      m_ruleIdsDefInExpScopeSet.remove(((IBizRule) itrToRemove.next()).getId());
    }
  }

  /**
   * Looks up Property1 and then Property2 of the fragment in the current model or group; each one
   * found but not in scope is queued with the scope that found it. A null name is skipped.
   */
  private void verifyPropDefInExportingTree(IBizRuleFragment fragParent) throws ICCException
  {
    IBizProperty prop = null;
    String propName =  fragParent.getProperty1();
   
    for(int i = 0;i <2;i++)
    {
      if(propName!=null)
      {
        Object MorMG = null;
        if(m_currentModel != null)
        {
          prop = (IBizProperty) m_currentModel.findProperty(propName);
          MorMG = m_currentModel;
        }else if(m_currentMG != null)
        {
          prop = (IBizProperty) m_currentMG.findProperty(propName);
          MorMG = m_currentMG;
        }

        if(prop != null)
        {
          if (!m_propIdsDefInExpScopeSet.contains(prop.getId()))
          {
            m_propDefOutsideTheTree.put(prop.getId(),MorMG);
          }
        }
      }
      propName =  fragParent.getProperty2();
    }
  }
  
  /**
   * Removes UI properties from the given collection in place through the iterator, so the
   * collection must support removal.
   */
  private void filteroutUIProperties(Collection props){
    Iterator itrprops = props.iterator();
    while(itrprops.hasNext()){
      IBizProperty property = (IBizProperty)itrprops.next();
      String propName = property.getName();
      if (dataSyndUtil.isUIProperty(propName)) {
		itrprops.remove();
      }
    }
  }
  
}
