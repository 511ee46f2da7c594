/*
 * Builds a ServiceDocument tree that describes a configuration model: its tab layout, trace log,
 * messages, property pool, picks, parent configurations, input properties, summary sections, and
 * the item hierarchy with its properties. The constructor stores the model and filter and builds
 * the tabs. Callers then supply state, trace, picks, summary and parent data through setters
 * before calling createTreeResponse or createFlatResponse. Nearly every section is passed through
 * ModelNodeFilter.include, keyed by element name, item name, path and type. The item walk runs
 * from processItem and doChildren into filter(item), which calls back into both, and
 * m_depthVisited records the deepest level it reaches.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresItemContainerBean;
import com.selnolia.api.apps.configurator.IPresMessageBean;
import com.selnolia.api.apps.configurator.IPresOptionItemBean;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.main.BuildTabControls;
import com.selnolia.apps.configurator.main.Tab;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BuildResponse {
	private static final YFCLogCategory log = YFCLogCategory.instance(
			GetModel.class);
	/**
	 * Default filter obtained from OMWrapper; the constructor replaces it only when a non-null
	 * filter is passed.
	 */
	protected ModelNodeFilter m_filter    = (ModelNodeFilter)OMWrapper.getObject(ModelNodeFilter.class);
	/**
	 * Stays null when the model is null or buildTabs throws; the tab loops in both create methods
	 * test for null.
	 */
	protected ArrayList       m_tabs      = null;
	/**
	 * Maps an item type code to its response element name; codes outside 0 to 3 have no entry, so
	 * the lookup yields null.
	 */
	protected HashMap         m_nodeNames = new HashMap();
	protected HashMap         m_propTypeNames = new HashMap();
	protected IModelBean      m_model     = null;
	/**
	 * Children are expanded only while the current depth is below this value; a negative value
	 * means no limit, and zero stops at the root's own properties.
	 */
	protected int             m_maxDepth  = 0;
	/**
	 * Highest depth passed to updateDepth; it only ever grows and is written out as the DEPTH
	 * attribute.
	 */
	protected int             m_depthVisited = 0;
	/**
	 * Chooses nested or flat layout in filter(item); createFlatResponse switches it to flat, and
	 * nothing in this class switches it back.
	 */
	protected int             m_responseType = GetModel.TREE_RESPONSE;
	/**
	 * When null, both create methods skip the trace, message, property pool and pick sections,
	 * along with the parent-configuration and input-property sections in the tree response.
	 */
	protected IState 			m_state		= null;
	protected ArrayList       m_traceLog  = null;
	protected ArrayList<Pick>       m_picks     = null;
	/**
	 * Section name mapped to the items in that section; only keys listed in m_summaryNames are
	 * emitted, in that list's order rather than the map's sorted order.
	 */
	protected TreeMap<String,ArrayList<AbstractItemBean>>      m_summaryItems = null;
    protected ArrayList<String>               m_summaryNames = new ArrayList<String>();
	protected IConfigurator m_configurator = null;	
	/**
	 * Keyed lists of IStateEntry; entries under the key "external" (any letter case) get an
	 * EXTERNAL="Y" flag.
	 */
	private Map<String,List> inputPropertiesMap = null;
	private ArrayList<ParentConfiguration> parentConfigurationList = null;
	/**
	 * Written as the MODELDEPTH attribute, but only by the tree response.
	 */
	private int modelDepth = 0;
	  
	/**
	 * Resolved once when the class loads; every element and attribute name below is looked up
	 * against this one option.
	 */
	private static ResponseXMLConstants.Option responseOption = ConfiguratorUtils.getResponseOption();
	public int getModelDepth() {
		return modelDepth;
	}

	public void setModelDepth(int modelDepth) {
		this.modelDepth = modelDepth;
	}

	public Map<String,List> getInputProperties(){
		return this.inputPropertiesMap;
	}
	public void setInputProperties(Map<String,List> inputPropertiesMap ){
		this.inputPropertiesMap = inputPropertiesMap;
	}
	
	
	/**
	 * Both lookup tables must be filled before buildTabs runs. An exception from buildTabs is
	 * logged and swallowed, which leaves m_tabs null and gives a response with no tab elements.
	 */
	public BuildResponse( IModelBean model, ModelNodeFilter filter, int maxdepth) {
	
		m_model = model;
		
		// item type -> response node name
	    m_nodeNames.put(new Integer(0), ResponseXMLConstants.MODEL.getValue(responseOption));
	    m_nodeNames.put(new Integer(1), ResponseXMLConstants.OPTIONCLASS.getValue(responseOption));
	    m_nodeNames.put(new Integer(2), ResponseXMLConstants.OPTIONITEM.getValue(responseOption));
	    m_nodeNames.put(new Integer(3), ResponseXMLConstants.SUBASSEMBLY.getValue(responseOption));
	    
	    // property type -> type name
	    m_propTypeNames.put(-4, "any");
	    m_propTypeNames.put(-1, "undefined");
	    m_propTypeNames.put(0, "String");
        m_propTypeNames.put(1, "Double");
        m_propTypeNames.put(2, "List");
        m_propTypeNames.put(3, "Integer");
        m_propTypeNames.put(4, "Long");
        m_propTypeNames.put(5, "BigDecimal");
        m_propTypeNames.put(6, "Date");

	
	    m_maxDepth = maxdepth;
	    
	    // A null filter keeps the default obtained from OMWrapper.
	    if ( filter != null ) {
	    	m_filter = filter;
	    }
	    
	    try {
	    	if ( model != null ) 
	    		buildTabs(model);
	    } catch (ConfiguratorException ex) {
	    	log.error("Caught exception building tabs", ex);	    	
	    }
	}
	
	
	public IModelBean getModelBean() {
		return m_model;
	}
	
	public void setModelBean(IModelBean m) {
		m_model = m;
	}
	
	public ArrayList getTabs() {
		return m_tabs;
	}
	
	/**
	 * Each name in m_summaryNames must be a key here to produce a populated section.
	 */
	public void setSummaryItems(TreeMap<String,ArrayList<AbstractItemBean>> summaryItems) {
	  m_summaryItems = summaryItems;
	}
	
	/**
	 * Passing null turns off the summary section, because filterSummary needs both fields.
	 */
	public void setSummaryNames(ArrayList<String> summaryNames) {
	  m_summaryNames = summaryNames;
	}
	 protected void setPicks(ArrayList<Pick> picks) {
	 m_picks = picks;
	 }
	
	
	protected void setTrace( ArrayList tracelog) {
		m_traceLog = tracelog;
	}
	
	protected void setState( IState state) {
		m_state = state;
	} 
	
	protected IState getState() {
		return m_state;
	} 
	
	/**
	 * Keeps the maximum: calls with depths 5 and then 3 leave the field at 5.
	 */
	protected void updateDepth(int d) {
		if ( d > m_depthVisited) {
			m_depthVisited = d;
		}
	}
	
	/**
	 * doWalk must run before getTabs, because the tab list is produced by the walk.
	 */
	protected void buildTabs(IModelBean model) throws ConfiguratorException {
		BuildTabControls tabControls = new BuildTabControls(model);
		
		tabControls.doWalk();
		
		m_tabs = tabControls.getTabs();
	}
	
	
	/**
	 * Boxes the item's type code and looks it up; for example type 2 yields the OPTIONITEM element
	 * name, and an unknown type yields null.
	 */
	protected String getItemTypeName(IItemBean item) {
		Integer check = new Integer(item.getType());
		return (String)m_nodeNames.get(check);
	}
    protected String getPropertyTypeName(IValue prop) {
        Integer check = new Integer(prop.getType());
        return (String)m_propTypeNames.get(check);
    }
	
	/**
	 * Emits one TAB element only when the filter accepts the tab name. The element carries its
	 * name twice (as name and as guiding text), three "true"/"false" message flags, and one MEMBER
	 * child for each control name, in list order.
	 */
	protected void filter(ServiceNode node, Tab tab) {
		if ( m_filter.include(ResponseXMLConstants.TAB.getValue(responseOption), tab.getName(), null, null) ) {
			
			List members = tab.getControlNames();
			
			String hasErrors = (tab.getHasErrorsMessages())? "true" : "false";
			String hasWarns = (tab.getHasWarningMessages())? "true" : "false";
			String hasSugg = (tab.getHasSuggestionsMessages())? "true" : "false";
			
			ServiceNode tabNode = new ServiceNode(ResponseXMLConstants.TAB.getValue(responseOption));
			tabNode.addAttribute(ResponseXMLConstants.NAME.getValue(responseOption), tab.getName());
			tabNode.addAttribute(ResponseXMLConstants.GUIDINGTEXT.getValue(responseOption), tab.getName());
			tabNode.addAttribute(ResponseXMLConstants.ERRORS.getValue(responseOption), hasErrors);
			tabNode.addAttribute(ResponseXMLConstants.WARNINGS.getValue(responseOption), hasWarns);
			tabNode.addAttribute(ResponseXMLConstants.SUGGESTIONS.getValue(responseOption), hasSugg);
			
			for ( int i = 0 ; i < members.size() ; i++ ) {
				ServiceNode memberNode = new ServiceNode(ResponseXMLConstants.MEMBER.getValue(responseOption));
				memberNode.addAttribute(ResponseXMLConstants.CLASS.getValue(responseOption),(String)members.get(i));
				tabNode.addChild(memberNode);
			}
			
			node.addChild(tabNode);
		}
	}
	
	/**
	 * Builds the element for one item and records its depth. In tree mode the item's properties
	 * and children go inside its own element. In flat mode the item element is added beside them
	 * on the same parent, so the output is one level deep.
	 */
	protected void filter(ServiceNode node, int curdepth, IItemBean item) {
		String itemType = getItemTypeName(item);
		
		ServiceNode itemNode = new ServiceNode(itemType);
		
		// Depth is recorded before any filtering, so an item left out of the output still counts
		// toward DEPTH.
		updateDepth(curdepth);
		
		itemNode.addAttribute(ResponseXMLConstants.NAME.getValue(responseOption), item.getName());
		itemNode.addAttribute(ResponseXMLConstants.PATH.getValue(responseOption), item.getFullName());
		itemNode.addAttribute(ResponseXMLConstants.ID.getValue(responseOption), item.getId());
		// expose a non-blank UEV selection as the item's value attribute
		if ( item instanceof IPresOptionItemBean ) {
		  IPresOptionItemBean ipib = (IPresOptionItemBean) item;
		  // A selection made only of spaces, such as "  ", adds no value attribute.
		  if ( ipib.getUEVSelection() != null && ipib.getUEVSelection().trim().length() > 0 ) {
		    itemNode.addAttribute(ResponseXMLConstants.VALUE.getValue(responseOption), ipib.getUEVSelection());
		  }
		}
		
		
		if ( m_responseType == GetModel.TREE_RESPONSE ) {
			processItem(itemNode, curdepth, item); // includes filtering of properties
			doChildren(itemNode, curdepth, item); // calls back to this method
			
			// if this item had any children or passes explicit filter, include it in response
			if ( itemNode.childSize() > 0 || m_filter.include(itemType, item.getName(), item.getFullName(), null)) {
				node.addChild(itemNode);
			}
		} else {
			// flat processing - all nodes are added to the same parent
			if ( m_filter.include(itemType, item.getName(), item.getFullName(), null)) {
				node.addChild(itemNode);
			}
			
			// In flat mode the item's properties and children follow its own element directly
			// under the same parent.
			processItem(node, curdepth, item); // includes filtering of properties
			doChildren(node, curdepth, item); // calls back to this method
		}
		
	}
	
	/**
	 * A property with a null value is dropped before the filter is asked. The type name comes from
	 * m_propTypeNames and is also passed to the filter.
	 */
	protected void filter(ServiceNode node, int curdepth, String path, IProperty prop) {
		String type = getPropertyTypeName(prop);
		Object val = prop.getValue();
		
		if ( val != null && m_filter.include(ResponseXMLConstants.PROPERTY.getValue(responseOption), prop.getName(), path, type) ) {
			ServiceNode propNode = new ServiceNode(ResponseXMLConstants.PROPERTY.getValue(responseOption));
			
			propNode.addAttribute(ResponseXMLConstants.NAME.getValue(responseOption), prop.getName());
			
			propNode.addAttribute(ResponseXMLConstants.PATH.getValue(responseOption), path);
			
			propNode.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), type);
			
			// escape backslashes and newlines in list values
			if ( type.equals(m_propTypeNames.get(2)) ) {
				String v = val.toString();
				// Backslashes are doubled first so that the backslash added for each newline is
				// not doubled as well. For example, a\b followed by a newline and then c becomes
				// a\\b\nc, where \n is two literal characters.
				v = v.replace("\\", "\\\\");
				val = v.replace("\n", "\\n");
			}
			
			propNode.addAttribute(ResponseXMLConstants.VALUE.getValue(responseOption), val.toString());
			
			node.addChild(propNode);
		}
	}

	/**
	 * Only container items have children. With m_maxDepth 2, the root's children are walked at
	 * depth 1 and theirs at depth 2, but depth-2 items are not expanded, since 2 > 2 is false.
	 */
	protected void doChildren(ServiceNode node, int curdepth, IItemBean item) {
		// walk children
		ArrayList children = null;
		
		if ( item instanceof IPresItemContainerBean ) {
			IPresItemContainerBean container = (IPresItemContainerBean)item;
			children = container.getChildren();
		}
		
		if ( ((m_maxDepth > curdepth) || (m_maxDepth < 0)) && children != null && children.size() > 0 ) {
			for ( int i = 0 ; i < children.size() ; i++ ) {
				IItemBean aChild = (IItemBean) children.get(i);
				
				// to support filtering, pass children of this node to the same node, rather
				// than always adding a child to this parent node
				filter(node, curdepth+1, aChild);
			}
		} 
	}
	
	/**
	 * Sends every property of the item through the property filter, using the item's full name as
	 * the path; the property filter does not read curdepth.
	 */
	protected void processItem(ServiceNode node, int curdepth, IItemBean item) {
		IPropertyList propertyList = item.getProperties();
		Iterator values = propertyList.values();
		while ( values.hasNext() ) {
			IProperty prop = (IProperty) values.next();
			filter(node, curdepth, item.getFullName(), prop); 
		}
		

	}
	
	
	/**
	 * Maps type codes 0 to 4 and 6 to names; every other code, including 5 and negative codes,
	 * returns null.
	 */
	protected String getNodeType(int type) {

	    switch (type) {

	      case 0:
	        return "String";
	      case 1:
	        return "Double";
	      case 2:
	        return "List";
	      case 3:
	        return "Integer";
	      case 4:
	        return "Long";
	      case 6:
	        return "Date";
	    }
	    return null;
	}

	
	/**
	 * The pool element is added before its entries, so it appears even when no entry passes.
	 * Entries are checked against the PROPERTYPOOL name rather than PROPERTY, use each state
	 * entry's own path, and write value.toString() without the list escaping used for item
	 * properties.
	 */
	protected void filter(ServiceNode node, IState state) {
		if ( m_filter.include(ResponseXMLConstants.PROPERTYPOOL.getValue(responseOption), null, null, null)  ) {
			ServiceNode proppool = new ServiceNode(ResponseXMLConstants.PROPERTYPOOL.getValue(responseOption));
			ArrayList props = state.getProperties();
					
			node.addChild(proppool);
			IStateEntry se = null;
			for ( int i = 0 ; i < props.size() ; i++ ) {
				se = (IStateEntry) props.get(i);
				IProperty prop = se.getProperty();
				
				
				
				if ( prop.getValue() != null && 
					m_filter.include(ResponseXMLConstants.PROPERTYPOOL.getValue(responseOption), prop.getName(), se.getPath(), getNodeType(prop.getType())) ) {
					
					
					ServiceNode propNode = new ServiceNode(ResponseXMLConstants.PROPERTY.getValue(responseOption));
					
					
					propNode.addAttribute(ResponseXMLConstants.NAME.getValue(responseOption), prop.getName());
					propNode.addAttribute(ResponseXMLConstants.PATH.getValue(responseOption), se.getPath());
					propNode.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), getNodeType(prop.getType()));
					propNode.addAttribute(ResponseXMLConstants.VALUE.getValue(responseOption), prop.getValue().toString());
					
					
					proppool.addChild(propNode);
				}
				
				
			}
		}
	}


	/**
	 * When the filter accepts TRACELOG, the element is always added, and it is empty when the log
	 * is null; each entry contributes its time and message.
	 */
	protected void filter(ServiceNode node, ArrayList log) {
		if ( m_filter.include(ResponseXMLConstants.TRACELOG.getValue(responseOption), null, null, null) ) {
			ServiceNode propNode = new ServiceNode(ResponseXMLConstants.TRACELOG.getValue(responseOption));
			
			for ( int i = 0 ; log != null && i < log.size() ; i++ ) {
				ConfigLog le = (ConfigLog) log.get(i);
				
				ServiceNode logNode = new ServiceNode(ResponseXMLConstants.LOG.getValue(responseOption));
				logNode.addAttribute(ResponseXMLConstants.TIME.getValue(responseOption), le.getTime());
				logNode.addAttribute(ResponseXMLConstants.MESSAGE.getValue(responseOption), le.getMessage());
				
				propNode.addChild(logNode);
			}
			
			node.addChild(propNode);
		}
	}
	
	/**
	 * Each message becomes an error, warning or suggestion element, according to its type, holding
	 * the message text and the contributing item's full name as its path.
	 */
	protected void filterMessages(ServiceNode node, ArrayList log) {
		if ( m_filter.include(ResponseXMLConstants.MESSAGES.getValue(responseOption), null, null, null) ) {
			ServiceNode propNode = new ServiceNode(ResponseXMLConstants.MESSAGES.getValue(responseOption));
			
			
			
			for ( int i = 0 ; log != null && i < log.size() ; i++ ) {
				IMessageBean msg = (IMessageBean) log.get(i);
				  ServiceNode msgNode = null; 
				  // Each message must have a contributing item, because its full name supplies the
				  // path attribute.
				  String name = msg.getContributingItem().getFullName();
				  String message = msg.getMessage();
				  // 2 = error, 1 = warning, anything else is a suggestion
				  if(msg.getType() == IPresMessageBean.ERROR_ACTION) {
				    msgNode = new ServiceNode(ResponseXMLConstants.ERROR.getValue(responseOption));
				  } else if(msg.getType() == IPresMessageBean.WARNING_ACTION) {
				    msgNode = new ServiceNode(ResponseXMLConstants.WARNING.getValue(responseOption));
				  } else {
				    msgNode =  new ServiceNode(ResponseXMLConstants.SUGGESTION.getValue(responseOption));
				  }
				  msgNode.addAttribute(ResponseXMLConstants.MESSAGE.getValue(responseOption), message);
				  msgNode.addAttribute(ResponseXMLConstants.PATH.getValue(responseOption), name);
					propNode.addChild(msgNode);
				
			}
			
			node.addChild(propNode);
		}
	}

	/**
	 * Unlike the other sections, picks skip the filter: the PICKS element is always added, even
	 * for a null list. Before apply writes each pick into its element, the nested configuration
	 * and nested properties of the model object at the pick's path are copied onto the pick.
	 */
	protected void filterPicks(ServiceNode node, ArrayList<Pick> picks) {
			ServiceNode propNode = new ServiceNode(ResponseXMLConstants.PICKS.getValue(responseOption));
			
			for ( int i = 0 ; picks != null && i < picks.size() ; i++ ) {
				Pick pick = picks.get(i);
				
				ServiceNode pickNode = new ServiceNode(ResponseXMLConstants.PICK.getValue(responseOption));
				
				String nestedConfiguration = null;
				String nestedProperty = null;
				try{
					// The object is looked up twice. If the first lookup throws, both values stay
					// null, the error is logged, and the pick is still applied with whatever it
					// already held.
					nestedConfiguration = m_model.getObject(pick.getPath()).getNestedConfiguration();
					nestedProperty = m_model.getObject(pick.getPath()).getNestedProperties();	
				}catch(ConfiguratorException ex){
			    	log.error("Unable to get nested configuration or nested properties", ex);	    	
			    }
				// Only non-null values overwrite what the pick already carries.
				if(nestedConfiguration != null ) pick.setNestedConfiguration(nestedConfiguration);
				if(nestedProperty != null) pick.setNestedProperties(nestedProperty);
				
				pick.apply(pickNode);
				
				propNode.addChild(pickNode);
			}
			
			node.addChild(propNode);	
	}
	
	/**
	 * Needs both the item map and the name list. A name with no entry in the map still yields a
	 * SECTION element, without a name attribute and without items.
	 */
	protected void filterSummary(ServiceNode node) {
	  
	  if ( m_summaryItems != null && m_summaryNames != null ) {
	    ServiceNode summary = new ServiceNode(ResponseXMLConstants.SUMMARY.getValue(responseOption));
	    
	    for ( int i = 0 ; i < m_summaryNames.size() ; i++ ) {
	      
	      String key = m_summaryNames.get(i);
	      ArrayList<AbstractItemBean> section = m_summaryItems.get(key);
	      
	      ServiceNode sectionNode = new ServiceNode(ResponseXMLConstants.SECTION.getValue(responseOption));
	      
	      if ( section != null ) {
	        
	        sectionNode.addAttribute(ResponseXMLConstants.NAME.getValue(responseOption), key);
	        
	        for ( int j = 0 ; j < section.size() ; j++ ) {
	          
	          AbstractItemBean ib = section.get(j);
	          
	          ServiceNode item = new ServiceNode(ResponseXMLConstants.ITEM.getValue(responseOption));
	          
	          item.addAttribute(ResponseXMLConstants.FULLNAME.getValue(responseOption), ib.getFullName());
	          item.addAttribute(ResponseXMLConstants.NAME.getValue(responseOption), ib.getName());
	          item.addAttribute(ResponseXMLConstants.SKU.getValue(responseOption), ib.getSKU());
	          item.addAttribute(ResponseXMLConstants.DESCRIPTION.getValue(responseOption), ib.getDescription());
	          item.addAttribute(ResponseXMLConstants.ID.getValue(responseOption), ib.getId());
	          // If getPrice throws, the quantity and value attributes are skipped as well, but the
	          // item is still added with the attributes set before the failure.
	          try {
	            item.addAttribute(ResponseXMLConstants.PRICE.getValue(responseOption), ib.getPrice());
	            item.addAttribute(ResponseXMLConstants.QUANTITY.getValue(responseOption), ib.getQuantity());
	            // option items also carry their UEV selection as a value
	            if ( ib instanceof IPresOptionItemBean ) {
	              IPresOptionItemBean oib = (IPresOptionItemBean) ib;
	              if ( oib.getUEVSelection() != null && oib.getUEVSelection().trim().length() > 0 ) {
	                item.addAttribute(ResponseXMLConstants.VALUE.getValue(responseOption), oib.getUEVSelection());
	              }
	            }
	            
	          } catch (ConfiguratorException ex) {
	            log.error("Unable to get value, price or quantity", ex);	    	
	          }
	          
	          sectionNode.addChild(item);
	        }
	      }
	      
	      summary.addChild(sectionNode);
	    }
	    
	    node.addChild(summary);
	  }
	}
	
	
	/**
	 * Needs a non-null m_model, and the setters should be called first. The order is: root
	 * attributes, tabs, the state-gated sections, the summary, then the root's properties and the
	 * item tree. DEPTH is added last because it is known only after the walk.
	 */
	public ServiceDocument createTreeResponse(String modelPath, String language, String country)  throws ConfiguratorException{
		// this one does the tree (nested) response

		ServiceDocument document = new ServiceDocument(ResponseXMLConstants.MODEL.getValue(responseOption));
		
		document.addAttribute(ResponseXMLConstants.ID.getValue(responseOption), m_model.getId());
		document.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), "tree");
		document.addAttribute(ResponseXMLConstants.PATH.getValue(responseOption), modelPath);
		document.addAttribute(ResponseXMLConstants.NAME.getValue(responseOption), m_model.getName());
		document.addAttribute(ResponseXMLConstants.LANGUAGE.getValue(responseOption), language);
		document.addAttribute(ResponseXMLConstants.COUNTRY.getValue(responseOption), country);
		document.addAttribute(ResponseXMLConstants.MODELDEPTH.getValue(responseOption), modelDepth);
		

		// do Tabs
		for ( int i = 0 ; m_tabs != null && i < m_tabs.size() ; i++ ) {
			Tab aTab = (Tab) m_tabs.get(i);
			filter(document, aTab);
		}
		
		// The trace, messages, pool, picks, parent configurations and input properties are all
		// emitted only when a state has been set.
		if (m_state != null) {
            filter(document, m_traceLog);
            filterMessages(document, m_model.getMessages());
            
            filter(document, m_state);
                        
            filterPicks(document, m_picks);
            filterParentConfiguration(document, parentConfigurationList);
            
            filterInputProperties(document, inputPropertiesMap);
        }
		
        // For the summary, the filter check is made here rather than inside filterSummary.
        if ( m_filter.include(ResponseXMLConstants.SUMMARY.getValue(responseOption), null, null, null) ) {
            filterSummary(document);
        }

		// The root item gets no element of its own; its properties and children attach directly to
		// the document at depth 0.
		processItem(document, 0, m_model); // includes filtering of properties
		doChildren(document, 0, m_model); // walks the item tree
		
		// done
		document.addAttribute(ResponseXMLConstants.DEPTH.getValue(responseOption), m_depthVisited);
		
		return document;
	}
	
	 
	
	/**
	 * Emits nothing for a null or empty map. Otherwise every entry with a non-null value becomes a
	 * PROPERTY element, with no filter check, in the map's key iteration order and then list
	 * order.
	 */
	protected void filterInputProperties(ServiceNode node,  Map<String, List> aInputPropertiesMap) {
	
		
		if ( aInputPropertiesMap != null && aInputPropertiesMap.size() > 0 ) {
			ServiceNode inputPropertiesNode = new ServiceNode(ResponseXMLConstants.INPUTPROPERTIES.getValue(responseOption));
			node.addChild(inputPropertiesNode);
			Iterator<String> itr = aInputPropertiesMap.keySet().iterator();
			while(itr.hasNext()){
			String key = itr.next();
			List aInputProperties = aInputPropertiesMap.get(key);
			for (Object obj : aInputProperties) {
				IStateEntry se = (IStateEntry) obj;
				IProperty prop = se.getProperty();
				
				if ( prop.getValue() != null ) {
					
					
					ServiceNode propNode = new ServiceNode(ResponseXMLConstants.PROPERTY.getValue(responseOption));
					
					propNode.addAttribute(ResponseXMLConstants.NAME.getValue(responseOption), prop.getName());
					propNode.addAttribute(ResponseXMLConstants.PATH.getValue(responseOption), se.getPath());
					propNode.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), getNodeType(prop.getType()));
					propNode.addAttribute(ResponseXMLConstants.VALUE.getValue(responseOption), prop.getValue().toString());
					
					// flag properties from the "external" list
					if(key.equalsIgnoreCase("external")){
						propNode.addAttribute(ResponseXMLConstants.EXTERNAL.getValue(responseOption), "Y");
					}
					
					inputPropertiesNode.addChild(propNode);
				}
				
			}
			}
		}
	}
	
	/**
	 * Each parent configuration with a non-null configuration becomes a PARENTCONFIGURATION
	 * element. It carries its model depth, optional Y/N flags and an optional punch-in item. Its
	 * input-properties XML, when present, is wrapped as a child, followed by its configuration
	 * XML, each under the element's own node name.
	 */
	protected void filterParentConfiguration(ServiceNode node,  ArrayList<ParentConfiguration> aParentConfigurationList) throws ConfiguratorException  {
	
		if ( aParentConfigurationList != null && aParentConfigurationList.size() > 0 ) {
			ServiceNode parentConfigurations = new ServiceNode(ResponseXMLConstants.PARENTCONFIGURATIONS.getValue(responseOption));
			node.addChild(parentConfigurations);
			for ( ParentConfiguration aParentConfiguration : aParentConfigurationList ) {
				if(aParentConfiguration.getConfiguration() != null){
					
					ServiceNode parentConfiguration = new ServiceNode(ResponseXMLConstants.PARENTCONFIGURATION.getValue(responseOption));
					parentConfiguration.addAttribute(ResponseXMLConstants.MODELDEPTH.getValue(responseOption), aParentConfiguration.getModelDepth());
					if ( aParentConfiguration.getSubModelReturn() != null ) {
						// A Boolean flag is written as "Y" or "N"; a null flag leaves the
						// attribute out.
						parentConfiguration.addAttribute(ResponseXMLConstants.SUBMODELRETURN.getValue(responseOption), aParentConfiguration.getSubModelReturn().booleanValue() ? "Y" : "N" );
					}
					if ( aParentConfiguration.getSubModelValidate() != null ) {
						parentConfiguration.addAttribute(ResponseXMLConstants.SUBMODELVALIDATE.getValue(responseOption), aParentConfiguration.getSubModelValidate().booleanValue() ? "Y" : "N" );
					}
					if ( aParentConfiguration.getPunchInItem() != null ) {
						parentConfiguration.addAttribute(ResponseXMLConstants.PUNCHINITEM.getValue(responseOption), aParentConfiguration.getPunchInItem());
					}
					
					YFCElement inputPropertyElem  = aParentConfiguration.getInputPropertiesXML();
					if(inputPropertyElem != null){
						ServiceNode inputProperties = new ServiceNode(inputPropertyElem.getNodeName(), inputPropertyElem);
						parentConfiguration.addChild(inputProperties);
					}
					YFCElement elem  = aParentConfiguration.getConfigurationXML();
					ServiceNode configuratorBOM = new ServiceNode(elem.getNodeName(), elem);
					parentConfiguration.addChild(configuratorBOM);
					parentConfigurations.addChild(parentConfiguration);
				}
			}
			
		}
	}
	
	/**
	 * Same section order as the tree response, except that this layout has no MODELDEPTH attribute
	 * and no parent-configuration, input-property or summary sections.
	 */
	public ServiceDocument createFlatResponse(String modelPath, String language, String country)  throws ConfiguratorException {
		// this one does the flat response
		// filtering should still happen

		ServiceDocument document = new ServiceDocument(ResponseXMLConstants.MODEL.getValue(responseOption));

		// Must be set before the walk so that filter(item) takes the flat branch; later tree
		// responses from this instance stay flat.
		m_responseType = GetModel.FLAT_RESPONSE;
		
		document.addAttribute(ResponseXMLConstants.ID.getValue(responseOption), m_model.getId());
		document.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), "flat");
		document.addAttribute(ResponseXMLConstants.PATH.getValue(responseOption), modelPath);
		document.addAttribute(ResponseXMLConstants.NAME.getValue(responseOption), m_model.getName());
		document.addAttribute(ResponseXMLConstants.LANGUAGE.getValue(responseOption), language);
		document.addAttribute(ResponseXMLConstants.COUNTRY.getValue(responseOption), country);


		// do Tabs
		for ( int i = 0 ; m_tabs != null && i < m_tabs.size() ; i++ ) {
			Tab aTab = (Tab) m_tabs.get(i);
			filter(document, aTab);
		}
		
		if (m_state != null) {
			filter(document, m_traceLog);
			filterMessages(document, m_model.getMessages());
						
			filter(document, m_state);
			filterPicks(document, m_picks);
		}

		
		// In flat mode every accepted item element and every property lands directly under the
		// document.
		processItem(document, 0, m_model); // includes filtering of properties
		
		doChildren(document, 0, m_model); // walks the item tree
		
		// done
		document.addAttribute(ResponseXMLConstants.DEPTH.getValue(responseOption), m_depthVisited);
		
		return document;
	}


	public ArrayList<ParentConfiguration> getParentConfigurationList() {
		return parentConfigurationList;
	}

	public void setParentConfigurationList(
			ArrayList<ParentConfiguration> parentConfigurationList) {
		this.parentConfigurationList = parentConfigurationList;
	}

	public IConfigurator getConfigurator() {
		return m_configurator;
	}


	public void setConfigurator(IConfigurator configurator) {
		m_configurator = configurator;
	}
	
	
}
