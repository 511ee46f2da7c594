/*
 * Represents one pending change to a configuration as a type code plus the path, quantity, value,
 * ids and nested XML that the change needs. It is built through the static factories or the
 * constructors. apply(ConfiguratorPicks) carries the change out against a pick holder, and
 * apply(ServiceNode) writes the same change as attributes and child nodes of a response node. The
 * type code chooses the branch in both methods, and type_names turns it into the name that is
 * written out. For a dynamic copy, apply(ConfiguratorPicks) stores the new item's id in m_id, so
 * only running it before apply(ServiceNode) puts that id in the response.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.pelmevel.yfc.dom.YFCDocument;

public class Pick {
    /**
     * Action codes are read only by the int-action constructors and overlap the type codes
     * numerically (ACTION_CREATE and REMOVAL are both 0), so an action must never be stored in
     * m_type directly.
     */
    public static final int ACTION_CREATE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_COPY = 2;
    /**
     * Type code from REMOVAL through DYNAMIC_INSTANTIATION_REMOVE; it indexes type_names, so a
     * value outside 0..8 makes getType and apply(ServiceNode) throw
     * ArrayIndexOutOfBoundsException.
     */
    protected int m_type = REMOVAL;
    protected String m_path = null;
    protected String m_itemName = null;
    protected int m_quantity = 0;
    protected String m_value = null;
    /**
     * -1 means no item id was given; a dynamic copy pick overwrites it once the holder reports the
     * copied item's id.
     */
    protected int m_id = -1;
    protected int m_saveId = -1;
    public static final int REMOVAL = 0;
    public static final int ADDITION = 1;
    @Deprecated
	public static final int CREATE = 2;
    @Deprecated
	public static final int DELETE = 3;
    @Deprecated
	public static final int COPY = 4;
	public static final int REMEMBER = 5;
    public static final int DYNAMIC_INSTANTIATION_CREATE = 6;
    public static final int DYNAMIC_INSTANTIATION_COPY = 7;
    public static final int DYNAMIC_INSTANTIATION_REMOVE = 8;
    /**
     * Indexed by type code, so the order must match the constants: indexes 2 and 6 both give
     * "create", 4 and 7 give "copy", and 0 and 8 give "remove".
     */
    public static final String[] type_names = {
        "remove", "add", "create", "delete", "copy", "remember", "create", "copy", "remove"   };
    private String m_nestedConfiguration = null;
    private String m_nestedProperties = null;
    private String m_parentPath = null;
    /**
     * Read once when the class loads and shared by every pick to choose the spelling of the
     * response attribute names.
     */
    private static ResponseXMLConstants.Option responseOption =
            ConfiguratorUtils.getResponseOption();
    /**
     * Removal pick; quantity stays 0 and both ids stay -1.
     */
    Pick(String path) {
        m_type = REMOVAL;
        m_path = path;
    }
    Pick(String path, int quantity, String value) {
        m_type = ADDITION;
        m_path = path;
        m_quantity = quantity;
        m_value = value;
    }
    Pick(String path, int quantity, String value, int type) {
   		m_type = type;
   		m_path = path;
   		m_quantity = quantity;
   		m_value = value;
   	}	
    /**
     * Maps an ACTION_* code onto the deprecated CREATE, DELETE or COPY type; any other action
     * number, for example 5, yields CREATE.
     */
    Pick(int action, String path, int id, int saveId) {
        m_path = path;
        m_id = id;
        m_saveId = saveId;
        switch (action) {
            case ACTION_CREATE:
                m_type = CREATE;
                break;
            case ACTION_DELETE:
                m_type = DELETE;
                break;
            case ACTION_COPY:
            	m_type = COPY;
            	break;
            default:
            	// unknown action: fall back to a create
            	m_type = CREATE;
                break;
        }            
    }
    /**
     * Same mapping as above, and also keeps the item name that apply(ServiceNode) writes for
     * CREATE.
     */
    Pick(int action, String path, int id, int saveId, String itemName) {
        m_path = path;
        m_id = id;
        m_saveId = saveId;
        m_itemName = itemName;
        switch (action) {
            case ACTION_CREATE:
                m_type = CREATE;
                break;
            case ACTION_DELETE:
                m_type = DELETE;
                break;
            case ACTION_COPY:
            	m_type = COPY;
            	break;
            default:
                // unknown action: fall back to a create
            	m_type = CREATE;
        }            
    }
    Pick(int action, String path) {
        m_path = path;
        switch (action) {
            case ACTION_CREATE:
                m_type = CREATE;
                break;
            case ACTION_DELETE:
                m_type = DELETE;
                break;
            case ACTION_COPY:
            	m_type = COPY;
            	break;
            default:
            	// unknown action: fall back to a create
            	m_type = CREATE;
                break;
        }            
    }
    // Constructor that accepts nestedConfiguration & nestedProperties
    public Pick(String path, int quantity, String value, String nestedConfiguration, String nestedProperties) {
		// Delegates to the ADDITION constructor, so the nested XML travels along with a normal
		// add.
		this(path, quantity, value);
		m_nestedConfiguration = nestedConfiguration;
		m_nestedProperties = nestedProperties;
	}
    public Pick(String parentPath,String path, int quantity, String value, int itemId, String nestedConfiguration,
			String nestedProperties, int type) {
		// Sets type, path, quantity and value through the four-argument constructor before it
		// fills in the dynamic-item fields.
		this(path, quantity, value, type);
		m_parentPath = parentPath;
		m_id = itemId;
		m_nestedConfiguration = nestedConfiguration;
		m_nestedProperties = nestedProperties;
	}

	/**
	 * Quantity stays 0 and m_id stays -1 here; the dynamic copy and remove factories use this
	 * constructor because they need only a path.
	 */
	public Pick(String path, int type) {
		m_path = path;
		m_type = type;
	}
			

    /**
     * Writes the type name and item path as attributes, then any nested configuration or
     * properties as wrapper child nodes, then the attributes that the type needs.
     */
    void apply(ServiceNode node) {
        // Dynamic create and dynamic copy are both reported with the name at index 6, "create".
        if(m_type == DYNAMIC_INSTANTIATION_CREATE || m_type == DYNAMIC_INSTANTIATION_COPY) {
            node.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), type_names[DYNAMIC_INSTANTIATION_CREATE]);
        } else {
            node.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), type_names[m_type]);
        }
        node.addAttribute(ResponseXMLConstants.ITEM.getValue(responseOption), m_path);
        if(m_nestedConfiguration != null) {
            // The string is parsed as XML, and its root element is placed under a
            // NESTEDCONFIGURATION wrapper node.
            YFCDocument doc = YFCDocument.getDocumentFor(m_nestedConfiguration);
            ServiceNode nestedConfiguration = new ServiceNode(ResponseXMLConstants.NESTEDCONFIGURATION.getValue(responseOption));
            ServiceNode configuratorBOM = new ServiceNode(doc.getDocumentElement().getNodeName(), doc.getDocumentElement());
            nestedConfiguration.addChild(configuratorBOM);
            node.addChild(nestedConfiguration);
        }
        if(m_nestedProperties != null) {
            YFCDocument doc = YFCDocument.getDocumentFor(m_nestedProperties);
            ServiceNode nestedProperty = new ServiceNode(ResponseXMLConstants.NESTEDPROPERTIES.getValue(responseOption));
            ServiceNode property = new ServiceNode(doc.getDocumentElement().getNodeName(), doc.getDocumentElement());
            nestedProperty.addChild(property);
            node.addChild(nestedProperty);
        }
        // REMOVAL, DELETE, REMEMBER and DYNAMIC_INSTANTIATION_REMOVE add nothing beyond type and
        // item.
        switch (m_type) {
            case ADDITION:
                node.addAttribute(ResponseXMLConstants.QUANTITY.getValue(responseOption), m_quantity);
                node.addAttribute(ResponseXMLConstants.VALUE.getValue(responseOption), m_value);
                break;
            case CREATE:
                node.addAttribute("id", m_id);
                node.addAttribute("savedConfigId", m_saveId);
                node.addAttribute("itemName", m_itemName);
                break;
            case COPY:
            	node.addAttribute("id", m_id);
                node.addAttribute("savedConfigId", m_saveId);
                break;
            case DYNAMIC_INSTANTIATION_CREATE:
            case DYNAMIC_INSTANTIATION_COPY:
                node.addAttribute(ResponseXMLConstants.QUANTITY.getValue(responseOption), m_quantity);
                // For a dynamic copy this is -1 unless apply(ConfiguratorPicks) has already run
                // and stored the copied item's id.
                node.addAttribute(ResponseXMLConstants.ITEMID.getValue(responseOption), m_id);
            default:
                break;            
        }
    }    
    
    /**
     * Performs the change on pickHolder. Only REMOVAL and the ADDITION/default branch let a
     * ConfiguratorException escape; the item create, delete and copy branches log it and return
     * normally, leaving the holder as far as the failed call got.
     */
    void apply(ConfiguratorPicks pickHolder) throws ConfiguratorException {
        switch (m_type) {
            case REMOVAL:
                pickHolder.removePick(m_path);
                break;
            case CREATE:
                try {
                	// The holder returns the new item's path, which is then picked with quantity
                	// ADDITION, that is 1, and no value.
                	String ret = pickHolder.createItem(m_path, m_id, m_saveId, m_itemName);
                    pickHolder.addPick(ret, ADDITION, null);
                } catch (ConfiguratorException ex) {
                    ConfiguratorLogger.error(Pick.class, ex.getMessage(), ex);
                }
                break;
            case DELETE:
                try {
                    // If removeItem throws, removePick is skipped and the pick stays.
                    pickHolder.removeItem(m_path);
                    // remove also the pick
                    pickHolder.removePick(m_path);
                } catch (ConfiguratorException ex) {
                    ConfiguratorLogger.error(Pick.class, ex.getMessage(), ex);
                }
                break;
            case COPY:
            	try {
                    String ret = pickHolder.copyItem(m_path);
                    pickHolder.addPick(ret, ADDITION, null);
                } catch (ConfiguratorException ex) {
                    ConfiguratorLogger.error(Pick.class, ex.getMessage(), ex);
                }
            	break;
            case DYNAMIC_INSTANTIATION_CREATE: {
                try {
                    String itemName = null;
                    if(m_path != null) {
                        // The item name is the text after the last dot, so "a.b.c" gives "c"; a
                        // path without a dot gives lastIndexOf -1, so the whole path is used.
                        itemName = m_path.substring(m_path.lastIndexOf(".")+1);
                    }
                    String ret = pickHolder.createDynamicItem(m_parentPath, m_id, itemName, m_nestedConfiguration, m_nestedProperties);
                    // Unlike the other item branches, the new item is picked with this pick's own
                    // quantity rather than 1.
                    pickHolder.addPick(ret, m_quantity, null);
                } catch (ConfiguratorException ex) {
                    ConfiguratorLogger.error(Pick.class, ex.getMessage(), ex);
                }
                break;
            }
            case DYNAMIC_INSTANTIATION_COPY: {
                try {
                    String ret = pickHolder.copyDynamicItem(m_path);
                    // A null id leaves m_id unchanged.
                    Integer id = pickHolder.getItemId(ret);
					if (id != null) {
						m_id = id;
					}
                    pickHolder.addPick(ret, ADDITION, null);
                } catch (ConfiguratorException ex) {
                    ConfiguratorLogger.error(Pick.class, ex.getMessage(), ex);
                }
                break;
            }
            case DYNAMIC_INSTANTIATION_REMOVE: {
                try {
                    pickHolder.removeDynamicItem(m_path);
                    // remove also the pick
                    pickHolder.removePick(m_path);
                } catch (ConfiguratorException ex) {
                    ConfiguratorLogger.error(Pick.class, ex.getMessage(), ex);
                }
                break;
            }
            case ADDITION:
            // REMEMBER and any unrecognised type also land here and are added like a normal pick,
            // with this quantity and value.
            default:
            	// Support storing nested configuration and properties with regular saved configuration 
            	if(m_nestedConfiguration != null || m_nestedProperties != null) {
            		pickHolder.setNestedConfigurationAndProperties(m_path, m_nestedConfiguration, m_nestedProperties);
            	}
            	pickHolder.addPick(m_path, m_quantity, m_value);
                break;
        }        
    }
    public static Pick remove(String name) {
        return new Pick(name);
    }
    public static Pick add(String name, int quantity, String value) {
        return new Pick(name, quantity, value);
    }
    public static Pick add(String name, int quantity, String value, String nestedConfiguration, String nestedProperties) {
        return new Pick(name, quantity, value, nestedConfiguration, nestedProperties);
    }
	/**
	 * Type REMEMBER: apply(ConfiguratorPicks) adds it like an ADDITION, while apply(ServiceNode)
	 * writes only type and item.
	 */
	public static Pick remember(String name, int quantity, String value) {
		return new Pick(name, quantity,value,REMEMBER);
	}
    /**
     * The last dotted segment of path becomes the new item's name, and parentPath is handed to the
     * holder's createDynamicItem.
     */
    public static Pick createDynamicItem(String parentPath, String path, int quantity, String value, int itemId, String nestedConfiguration, String nestedProperties) {
        return new Pick(parentPath, path, quantity, value, itemId, nestedConfiguration, nestedProperties, DYNAMIC_INSTANTIATION_CREATE);
    }
    @Deprecated
	public static Pick createDynamicItem(String name, int id, int saveId) {
        // Goes through the ACTION_CREATE mapping, so the result has the CREATE type, not
        // DYNAMIC_INSTANTIATION_CREATE.
        return new Pick(ACTION_CREATE, name, id, saveId);
    }
    @Deprecated
	public static Pick createDynamicItem(String name, int id, int saveId, String itemName) {
        return new Pick(ACTION_CREATE, name, id, saveId, itemName);
    }
    @Deprecated
	public static Pick copyDynamicItem(String name) {
        // Yields the COPY type, whose apply calls copyItem rather than copyDynamicItem.
        return new Pick(ACTION_COPY, name);
    }
    public static Pick createDynamicItemCopy(String path) {
        return new Pick(path, DYNAMIC_INSTANTIATION_COPY );
    }
    @Deprecated
	public static Pick deleteDynamicItem(String name) {
        // Yields DELETE, whose apply calls removeItem and then removePick.
        return new Pick(ACTION_DELETE, name);
    }
    public static Pick removeDynamicItem(String path) {
        return new Pick(path, DYNAMIC_INSTANTIATION_REMOVE);
	}
    public String getItemName() {
        return m_itemName;
    }
    public String getPath() {
        return m_path;
    }
    public int getQuantity() {
        return m_quantity;
    }
    public String getValue() {
        return m_value;
    }

	/**
	 * Every branch reads type_names[m_type], so the result equals a direct lookup; for example
	 * DYNAMIC_INSTANTIATION_COPY (7) gives "copy", though apply(ServiceNode) writes "create" for
	 * it.
	 */
	public String getType() {
		String type = null;
		switch (m_type) {
		case REMOVAL:
			type = type_names[REMOVAL];
			break;
		case CREATE:
			type = type_names[CREATE];
			break;
		case DELETE:
			type = type_names[DELETE];
			break;
		case COPY:
			type = type_names[COPY];
			break;
		case ADDITION:
			type = type_names[ADDITION];
			break;
		case REMEMBER:
			type = type_names[REMEMBER];
			break;
		default:
			type = type_names[m_type];
			break;
		}
		return type;
	}
	
    public String getNestedConfiguration() {
		return m_nestedConfiguration;
	}

	public void setNestedConfiguration(String nestedConfiguration) {
		m_nestedConfiguration = nestedConfiguration;
	}

	public String getiNestedProperties() {
		return m_nestedProperties;
	}

	public void setNestedProperties(String nestedProperties) {
		m_nestedProperties = nestedProperties;
	}

	public String getParentPath() {
		return m_parentPath;
	}
	
	public void setParentPath(String parentPath) {
		m_parentPath = parentPath;
	}
}
