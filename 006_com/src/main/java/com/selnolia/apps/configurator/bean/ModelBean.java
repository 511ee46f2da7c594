package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IItemContainerBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPresMessageBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data class representing the configuration: the itemhierarchy, properties,
 * state information, and error messages.
 * 
 */
public class ModelBean extends AbstractItemBean implements IModelBean {

	/** The log. */
	private static final YFCLogCategory log = YFCLogCategory.instance(ModelBean.class);

	/**
	 * Instantiates a new model bean.
	 * 
	 * @param catalogOrgCode
	 *            the catalog org code
	 */
	public ModelBean(String catalogOrgCode) {
		super();
		// The lock on the class object keeps two models built at the same time from getting the
		// same number. Numbers start at 0 and go up by one per model.
		synchronized (this.getClass()) {
			m_modelNumber = s_modelNumber++;
		}
		catalogOrganizationCode = catalogOrgCode;
	}

	/**
	 * Sets the model name.
	 * 
	 * @param modelName
	 *            the new model name
	 */
	@Override
	public void setModelName(String modelName) {
		set("_modelName", modelName);
	}

	/**
	 * Gets the model name.
	 * 
	 * @return the model name
	 * @throws BadTypeException
	 *             the bad type exception
	 */
	@Override
	public String getModelName() throws BadTypeException {
		return getStringProperty("_modelName");
	}

	/**
	 * Gets the cache key.
	 * 
	 * @return the cache key
	 * @throws BadTypeException
	 *             the bad type exception
	 */
	@Override
	public String getCacheKey() throws BadTypeException {
		String key = null;
		key = getStringProperty("_cacheKey");
		return key;
	}

	/**
	 * Sets the cache key.
	 * 
	 * @param key
	 *            the new cache key
	 */
	@Override
	public void setCacheKey(String key) {
		set("_cacheKey", key);
	}

	/**
	 * File size of model.
	 * 
	 * @return the file size, 0 if not set
	 */
	@Override
	public long getFileSize() {
		Long ret = null;
		// If the property was never set, the error is logged and 0 is returned. A value of another
		// type fails the Long cast.
		IProperty prop = m_propList.get("_fileSize");
		if (prop != null)
			ret = (Long) prop.getValue();
		else
			log.error("bad type for getFileSize");
		return ret == null ? 0 : ret.longValue();
	}

	/**
	 * Sets the file size.
	 * 
	 * @param d
	 *            the new file size
	 */
	@Override
	public void setFileSize(long d) {
		m_propList.set("_fileSize", new Long(d), 4);
	}

	/**
	 * Removes all state entries whose path is the given item's full name. Used
	 * by {@link #setPick(String, int, IState)} to drop the picks of the other
	 * options of a single-select option class.
	 * 
	 * @param state
	 *            the state
	 * @param item
	 *            the ITEM
	 */
	private void removeOldPicks(IState state, IItemBean item) {
		// --- walk the state and delete all entries under this item's path
		ArrayList props = state.getProperties();
		String path = item.getFullName();

		// --- loop backwards so removals don't shift the entries still to check
		for (int i = props.size() - 1; i >= 0; i--) {
			IStateEntry se = (IStateEntry) props.get(i);
			if (se.getPath().equals(path)) {
				props.remove(i);
			}
		}
	}

	@Override
	public Map getInputProperties() {
		HashMap ret = new HashMap();
		// Each name in the list maps to its type from the property map, or to 0 when the property
		// map has no entry for it. An empty result is returned as null, not as an empty map.
		IProperty inputProps = getProperties().get("CONFIG: INPUT PROPERTIES");
		if (inputProps != null) {
			IListType aList = (IListType) inputProps.getValue();
			List vals = aList.getValues();
			for (int i = 0; i < vals.size(); i++) {
				String propName = (String) vals.get(i);
				ConfigProperty prop = getPropertyInfo(propName);
				if (prop != null) {
					ret.put(propName, new Integer(prop.getType()));
				} else {
					ret.put(propName, new Integer(0));
				}
			}
		}
		return ret.size() == 0 ? null : ret; // null when empty
	}

	@Override
	public Map getOutputProperties() {
		HashMap ret = new HashMap();
		// Same rules as getInputProperties, applied to the output property list.
		IProperty inputProps = getProperties().get("CONFIG: OUTPUT PROPERTIES");
		if (inputProps != null) {
			IListType aList = (IListType) inputProps.getValue();
			List vals = aList.getValues();
			for (int i = 0; i < vals.size(); i++) {
				String propName = (String) vals.get(i);
				ConfigProperty prop = getPropertyInfo(propName);
				if (prop != null) {
					ret.put(propName, new Integer(prop.getType()));
				} else {
					ret.put(propName, new Integer(0));
				}
			}
		}
		return ret.size() == 0 ? null : ret; // null when empty
	}

	@Override
	public IItemBean setPick(String pick, int qty, IState state) throws ConfiguratorException {
		IItemBean child = null;
		IProperty val = null;
		IItemBean parent = null;
		// An unknown path returns null and changes nothing. A known item has its quantity updated
		// even when state is null.
		if ((child = getObject(pick)) != null) {
			child.setQuantity(qty); // need to update quantity in our cache
									// item for state
			if (state != null) { // a null state skips the state updates
				IProperty picksList = state.getProperty("model._picks");
				IProperty fullPickNamesList = this.getProperties()
						.get("_pickItems");
				if (picksList != null) {
					// -- get opt class's prop val and add to state
					if ((val = (ConfigProperty) child.getProperties().get(
							"_pickmap." + child.getItemKey())) != null) {
						// Only items of type 2 add a "parentName=value" property to the global
						// state. This assumes the parent of such an item is an OptionClassBean.
						if (child.getType() == IPresItemBean.OPTION_ITEM) {
							OptionClassBean parentOc = (OptionClassBean) getParentObject(child.getId());
							String propVal = (String) val.getValue();
							ConfigProperty newProp = new ConfigProperty(val
									.getName(), parentOc.getName() + "="
									+ propVal,
									0);
							state.add("", newProp, 1);
						}

						IListType aList = (IListType) picksList.getValue();
						// The pick is recorded by item key, and only when the item has a pickmap
						// property for that key.
						aList.addListValue(Integer.toString(child.getItemKey()));
					}
				}
				if (fullPickNamesList != null) {
					IListType aList = (IListType) fullPickNamesList.getValue();
					aList.addListValue(pick);

					// -- if parent is single select OC, remove all other
					// options in same OC.
					if (((parent = getParentObject(child.getId())) != null)
							&& (parent.getType() == IPresItemBean.OPTION_CLASS)) {
						OptionClassBean ocb = (OptionClassBean) parent;
						if (ocb.getIsSingleSelect()) {
							ArrayList children = ocb.getChildren();
							for (int i = 0; i < children.size(); i++) {
								IItemBean item = (IItemBean) children.get(i);
								// --- remove all others from OC-Options list,
								// as long as not the one just added.
								if (item.getId() != child.getId()) {
									aList.removeListValue(item.getFullName());
									removeOldPicks(state, item);
								}
							}
						}
					}
				}
			}
		} else {
			if (log.isDebugEnabled())
				log.debug("couldn't find item '" + pick + "' to pick");
		}
		return child;
	}

	/**
	 * Returns the icon graphic to use in Configurator.
	 * 
	 * @return the icon graphic
	 */
	@Override
	public String getIconGraphic() {
		try {
			return m_propList.getString("UI: ICON GRAPHIC");
		} catch (BadTypeException bte) {
			log.error("bad type for icon graphic", bte);
		}
		return null;
	}

	/**
	 * Gets the checks for messages.
	 * 
	 * @return the checks for messages
	 */
	@Override
	public boolean getHasMessages() {
		return m_messagesList.size() > 0;
	}

	@Override
	public boolean getHasErrors() {

		boolean ret = false;

		try {
			// A missing property is created with value 0, so asking the question has a side
			// effect. Any value above 0 counts as having errors.
			Integer v = this.getIntegerProperty("_errorsInModel");
			if (v != null) {
				if (v.intValue() > 0) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				this.setHasErrors(false);
			}
		} catch (BadTypeException ex) {
			log.error("Unable to access _errorsInModel property " + ex.toString());
		}
		return ret;
	}

	@Override
	public void setHasErrors(boolean value) {

		// Stores 1 for true and 0 for false. It is not a count of errors.
		if (!this.getProperties().exist("_errorsInModel")) {
			this.set("_errorsInModel", 0);
		}
		if (!value) {
			this.set("_errorsInModel", 0);
		} else {
			this.set("_errorsInModel", 1);
		}
	}

	@Override
	public void clearMessages() {
		m_messagesList.clear();
	}

	@Override
	public ArrayList getMessages() {
		return m_messagesList;
	}

	/**
	 * Gets a list of messages relating to one particular item.
	 * 
	 * @param anItem
	 *            the an item
	 * @return the messages
	 */
	@Override
	public ArrayList getMessages(IItemBean anItem) {
		ArrayList msgs = new ArrayList(2);
		for (int i = 0; i < m_messagesList.size(); i++) {
			MessageBean msg = (MessageBean) m_messagesList.get(i);
			// Matching uses identity (==), not equals, so a cloned item will not match messages
			// made for the original.
			if (msg.getContributingItem() == anItem) {
				msgs.add(msg);
			}
		}
		return msgs;
	}

	/**
	 * Gets a list of messages contributed by or parented to a control.
	 * 
	 * @param control
	 *            the control
	 * @return the control messages
	 */
	@Override
	public ArrayList getControlMessages(IItemBean control) {
		ArrayList msgs = new ArrayList(2);
		for (int i = 0; i < m_messagesList.size(); i++) {
			MessageBean msg = (MessageBean) m_messagesList.get(i);
			if ((msg.getContributingItem() == control) || (msg.getParentItem() == control)) {
				msgs.add(msg);
			}
		}
		return msgs;
	}

	/**
	 * Gets the child messages.
	 * 
	 * @param anItem
	 *            the an item
	 * @return the child messages
	 */
	@Override
	public ArrayList getChildMessages(IItemBean anItem) {
		ArrayList msgs = new ArrayList(2);
		for (int i = 0; i < m_messagesList.size(); i++) {
			MessageBean msg = (MessageBean) m_messagesList.get(i);
			if (msg.getParentItem() == anItem) {
				msgs.add(msg);
			}
		}
		return msgs;
	}

	/**
	 * Adds a message to group of messages.
	 * 
	 * @param msg
	 *            the msg
	 */
	@Override
	public void setMessage(IMessageBean msg) {
		// The id is the message's index in the list: 0, 1, 2 and so on. The ids restart after
		// clearMessages.
		msg.setMessageId(m_messagesList.size());
		m_messagesList.add(msg);
		if (msg.getType() == IPresMessageBean.ERROR_ACTION) {
			setHasErrors(true);
		}
	}

	@Override
	public String toXML() {
		return "<model />";
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public ArrayList getChildren() {
		return container.getChildren();
	}

	@Override
	public void addChild(IItemBean aChild) {
		container.addChild(aChild);
	}

	@Override
	public void addChildAt(int position, IItemBean aChild) {
		container.addChildAt(position, aChild);
	}

	@Override
	public boolean removeChild(IItemBean aChild) {
		return container.removeChild(aChild);
	}

	@Override
	public IItemBean removeChild(int position) {
		return container.removeChild(position);
	}

	@Override
	public void setChildren(IItemContainerBean children) {
		container.setChildren(children);
	}

	@Override
	public IItemBean getChild(String n) {
		return container.getChild(n);
	}

	@Override
	public Iterator getIterator() {
		return container.getIterator();
	}

	@Override
	public IItemBean getSelectedChild() {
		return container.getSelectedChild();
	}

	private ItemContainerImplementation container = new ItemContainerImplementation();

	/** The dirty flag. */
	private boolean dirtyFlag = false;

	/**
	 * Checks if is dirty.
	 * 
	 * @return true, if is dirty
	 */
	@Override
	public boolean isDirty() {
		return dirtyFlag;
	}

	/**
	 * Sets the dirty flag.
	 */
	@Override
	public void setDirtyFlag() {
		dirtyFlag = true;
	}

	/**
	 * Reset dirty flag.
	 */
	@Override
	public void resetDirtyFlag() {
		dirtyFlag = false;
	}

	/**
	 * Return the parent of the item with the specified Id
	 * 
	 * @param itemId
	 *            integer Id of the item
	 * 
	 * @return node of the parent
	 */
	@Override
	public IItemBean getParentObject(int itemId) throws ConfiguratorException {
		// The maps are built lazily on first lookup, and one missing map rebuilds them all.
		if (m_parentMap == null)
			createObjectMaps();
		Integer id = new Integer(itemId);
		return (IItemBean) m_parentMap.get(id);
	}

	/**
	 * Return the items with the given DB item key.
	 * 
	 * @param iItemKey
	 *            the db key of this part
	 * 
	 * @return items that match or NULL
	 */
	@Override
	public ArrayList getObjectsByItemKey(int iItemKey)
			throws ConfiguratorException {
		String itemKey = Integer.toString(iItemKey);
		if (m_itemKeyMap == null)
			createObjectMaps();
		return (ArrayList) m_itemKeyMap.get(itemKey);
	}

	/**
	 * Return the item with the specified Id
	 * 
	 * @param itemId
	 *            integer Id of the item
	 * 
	 * @return node with the specified Id
	 */
	@Override
	public IItemBean getObject(int itemId) throws ConfiguratorException {
		if (m_itemMap == null)
			createObjectMaps();
		Integer id = new Integer(itemId);
		return (IItemBean) m_itemMap.get(id);
	}

	/**
	 * Return the item with the specified path.
	 * 
	 * @param path
	 *            the path
	 * 
	 * @return node with the specified path
	 */
	@Override
	public IItemBean getObject(String path) throws ConfiguratorException {
		if (m_nameMap == null)
			createObjectMaps();
		return (IItemBean) m_nameMap.get(path);
	}

	/**
	 * Return map of Ids to object beans.
	 * 
	 * @return the id object map
	 */
	@Override
	public Map getIdObjectMap() {
		return m_itemMap;
	}

	/**
	 * Return map of paths to object beans.
	 * 
	 * @return the path object map
	 */
	@Override
	public Map getPathObjectMap() {
		return m_nameMap;
	}

	/**
	 * Return the item or items with the specified SKU.
	 * 
	 * @param sku
	 *            the sku
	 * 
	 * @return items with the specified SKU
	 */
	@Override
	public ArrayList getItemsBySku(String sku) throws ConfiguratorException {
		if (m_skuMap == null)
			createObjectMaps();
		return (ArrayList) m_skuMap.get(sku);
	}

	/**
	 * Sets the sku.
	 * 
	 * @param sku
	 *            the new sku
	 */
	@Override
	public void setSku(String sku) {
		super.setSku(sku);
		// Drops the SKU map so the next SKU lookup rebuilds every map from the tree.
		m_skuMap = null;
	}

	/**
	 * Return list of all skus of all items in this model.
	 * 
	 * @return the all skus
	 */
	@Override
	public ArrayList getAllSkus() throws ConfiguratorException {
		if (m_skuMap == null)
			createObjectMaps();
		// A fresh list each time, so changes to it do not affect the map.
		return new ArrayList(m_skuMap.keySet());
	}

	/**
	 * Adds a new object to the model, assigning a sequential ID within the bounds
	 * of this model. The object must already have its INTERNAL name set, but will
	 * have its full name set to the full path of this object, starting with the
	 * model.
	 * 
	 * @param parent
	 *            Object that will be the parent of this new object.
	 * @param item
	 *            The new object.
	 * @param newId
	 *            id to use, or a negative value to assign the next free one
	 */
	@Override
	public void addObject(IOptionClassBean parent, IItemBean item, int newId) {
		// A negative id takes the next free one. A given id only raises the maximum and is not
		// checked against ids already in use.
		int id = newId;

		// --- assure unique numbering (see usage of 'newId' paramater)
		if (id < 0) {
			id = getNextId();
		} else if (m_curMaxId < newId) {
			m_curMaxId = newId;
		}

		item.setId(id);
		item.setFullName(parent.getFullName() + "." + item.getName());

		item.setIsConstrained(false); // new object
		item.setConstraintType(0);
		item.setIsRulePick(false);
		// The return value is ignored and only the call is made.
		item.getIsViewable();
		item.setPrice(0.0);
		item.setEntitlement(true);
		item.setTabLevel(parent.getTabLevel());
		item.setRawRatio(1.0);
		item.setRatio(1.0);

		item.setStartDate(0L);
		item.setEndDate(0L);

		// Uses the maps directly, so they must already be built. If they are null, this throws
		// NullPointerException.
		parent.addChild(item);
		addToList(m_itemKeyMap, Integer.toString(item.getItemKey()), item);
		String sku = item.getSKU();
		if ((m_skuMap != null) && (sku != null) && (sku.length() > 0)) {
			addToList(m_skuMap, sku, item);
		}
		m_nameMap.put(item.getFullName(), item);
		m_itemMap.put(new Integer(id), item);
		m_parentMap.put(new Integer(id), parent);
	}

	/** Adds the item to the map's list under the key, starting the list when the key has none. */
	private static void addToList(HashMap map, String key, IItemBean item) {
		ArrayList items = (ArrayList) map.get(key);
		if (items == null) {
			items = new ArrayList(1);
			map.put(key, items);
		}
		items.add(item);
	}

	/**
	 * Gets the next id.
	 * 
	 * @return the next id
	 */
	protected int getNextId() {
		return ++m_curMaxId;
	}

	/**
	 * Walks the object tree and creates maps that are used to quickly find
	 * objects within the tree.
	 */
	private class MakeObjectMaps extends WalkModel {

		/** The parent map. */
		private HashMap m_parentMap = null;

		/** The id map. */
		private HashMap m_idMap = null;

		/** The name map. */
		private HashMap m_nameMap = null;

		/** The sku map. */
		private HashMap m_skuMap = null;

		/** The item key map. */
		private HashMap m_itemKeyMap = null;

		/** The property usage map. */
		private HashMap m_propertyUsageMap = null;

		/** The cur max id. */
		private int m_curMaxId = 0;

		/**
		 * Instantiates a new make object maps.
		 * 
		 * @param root
		 *            the root
		 * @param parentMap
		 *            the parent map
		 * @param idMap
		 *            the id map
		 * @param nameMap
		 *            the name map
		 * @param skuMap
		 *            the sku map
		 * @param itemKeyMap
		 *            the item key map
		 * @param propertyUsageMap
		 *            the property usage map
		 */
		public MakeObjectMaps(IItemBean root, HashMap parentMap, HashMap idMap, HashMap nameMap, HashMap skuMap,
				HashMap itemKeyMap, HashMap propertyUsageMap) {
			super(root);
			m_parentMap = parentMap;
			m_idMap = idMap;
			m_nameMap = nameMap;
			m_skuMap = skuMap;
			m_itemKeyMap = itemKeyMap;
			m_propertyUsageMap = propertyUsageMap;
		}

		/**
		 * Gets the current max id.
		 * 
		 * @return the current max id
		 */
		public int getCurrentMaxId() {
			return m_curMaxId;
		}

		/**
		 * Records the item as a usage point of each of its properties.
		 * 
		 * @param item
		 *            the item
		 * @param allprops
		 *            the allprops
		 */
		protected void handleProperties(IItemBean item, IPropertyList allprops) {
			// Records the item id once for each property name it carries. Unlike addPropertyUsage,
			// it does no duplicate check.
			Iterator keyIter = allprops.keySet().iterator();
			int id = item.getId();
			Integer itemId = new Integer(id);
			while (keyIter.hasNext()) {
				String propName = (String) keyIter.next();
				ArrayList usagePoints = null;
				if ((usagePoints = (ArrayList) m_propertyUsageMap.get(propName)) == null) {
					usagePoints = new ArrayList();
					m_propertyUsageMap.put(propName, usagePoints);
				}
				usagePoints.add(itemId);
			}
		}

		@Override
		public int onItemEntry(IItemBean item) throws ConfiguratorException {
			Integer id = new Integer(item.getId());
			String sku = null;
			String itemKey = Integer.toString(item.getItemKey());
			String currentPath = getCurrentPath();
			String itemStack[] = getItemStack();
			IPropertyList allprops = item.getProperties();

			// Tracks the highest id seen, so getNextId carries on above the ids already loaded.
			if (item.getId() > m_curMaxId)
				m_curMaxId = item.getId();

			// -- add to each map
			m_idMap.put(id, item);
			if (itemStack.length > 1) { // the root has no parent
				m_parentMap.put(id, getParent());
			}

			// The name map is keyed by the walk path. A later item with the same path replaces the
			// earlier one.
			m_nameMap.put(currentPath, item);

			addToList(m_itemKeyMap, itemKey, item);
			// Items with a null or empty SKU are left out of the SKU map.
			if (((sku = item.getSKU()) != null) && (sku.length() > 0)) {
				addToList(m_skuMap, sku, item);
			}
			handleProperties(item, allprops);
			return 0;
		}
	}

	/**
	 * Add property usage point.
	 * 
	 * @param item
	 *            the item
	 * @param propName
	 *            the prop name
	 */
	@Override
	public void addPropertyUsage(IItemBean item, String propName) {
		Integer itemId = new Integer(item.getId());
		ArrayList usagePoints = null;
		if (m_propertyUsageMap == null)
			m_propertyUsageMap = new HashMap();
		if ((usagePoints = (ArrayList) m_propertyUsageMap.get(propName)) == null) {
			usagePoints = new ArrayList();
			m_propertyUsageMap.put(propName, usagePoints);
		}

		// --- ensure we're not adding it twice
		for (int i = 0; i < usagePoints.size(); i++) {
			Integer ii = (Integer) usagePoints.get(i);
			if (ii.intValue() == itemId.intValue()) {
				return;
			}
		}
		usagePoints.add(itemId);
	}

	@Override
	public ArrayList getPropertyUsage(String propName) {
		// return all item ids where this property is assigned
		if (m_propertyUsageMap == null)
			return null;
		ArrayList usagePoints = (ArrayList) m_propertyUsageMap.get(propName);
		// Null when the property is used by no item or before the maps are built.
		return usagePoints;
	}

	/**
	 * Walks the object tree and creates maps that are used to quickly find
	 * objects within the tree.
	 * 
	 * @throws ConfiguratorException
	 *             if the walk fails
	 */
	public void createObjectMaps() throws ConfiguratorException {
		// This is the only place the usage map is rebuilt. clearObjectMaps leaves it alone.
		clearObjectMaps(); // clean them out, if needed

		m_parentMap = new HashMap();
		m_itemMap = new HashMap();
		m_nameMap = new HashMap();
		m_skuMap = new HashMap();
		m_itemKeyMap = new HashMap();
		m_propertyUsageMap = new HashMap();

		MakeObjectMaps walker = new MakeObjectMaps(this, m_parentMap, m_itemMap, m_nameMap, m_skuMap, m_itemKeyMap,
				m_propertyUsageMap);
		walker.doWalk();
		// The maximum after loading is kept so that reset can drop ids handed out since.
		m_curMaxId = walker.getCurrentMaxId();
		m_maxUsedModel = m_curMaxId;
	}

	/**
	 * Remove object maps.
	 */
	private void clearObjectMaps() {
		m_parentMap = null;
		m_itemMap = null;
		m_nameMap = null;
		m_skuMap = null;
		m_itemKeyMap = null;
		m_curMaxId = 0;
	}

	@Override
	public void reset() {
		super.reset();
		// Ids given out after loading are reused after a reset.
		m_curMaxId = m_maxUsedModel; // reset to last original model id
		resetDirtyFlag();
		clearMessages();
		Iterator items = getIterator();
		while (items.hasNext()) {
			((IItemBean) items.next()).reset();
		}
	}

	/**
	 * Clone model bean and all of its children and properties.
	 * 
	 * @return newly created model
	 */
	@Override
	public Object clone() {
		ModelBean clone = new ModelBean(catalogOrganizationCode);
		cloneMembers(clone);
		// The property map is shared by reference between the original and the clone.
		clone.setPropertyMap(m_propertyMap);
		Iterator itemsIterator = getIterator();

		while (itemsIterator.hasNext()) {
			IItemBean nextItem = (IItemBean) itemsIterator.next();
			IItemBean childClone = (IItemBean) nextItem.clone();
			clone.addChild(childClone);
		}

		// The copied children are not yet indexed, so the maps are left null and rebuilt on first
		// use.
		clone.clearObjectMaps(); // the clone rebuilds its maps on demand

		return clone;
	}

	/**
	 * Save a reference to our property map.
	 * 
	 * @param propertyMap
	 *            the property map
	 */
	public void setPropertyMap(HashMap propertyMap) {
		m_propertyMap = propertyMap;
	}

	/**
	 * Gets the property info.
	 * 
	 * @param propName
	 *            the prop name
	 * 
	 * @return the property info
	 */
	public ConfigProperty getPropertyInfo(String propName) {
		return (ConfigProperty) m_propertyMap.get(propName);
	}

	@Override
	public String getPropertyScope(String propName) {
		// "_quantity" is global. Other underscore names and the UI:, CONFIG: and UITEMP: prefixes
		// are local. Any other name takes its scope from the property map, and is local when the
		// map has none.
		String ret = "local";
		if (propName.equals("_quantity")) {
			ret = "global";
		} else if (propName.startsWith("_")) {
			ret = "local";
		} else if (!propName.startsWith("UI:") && !propName.startsWith("CONFIG:") && !propName.startsWith("UITEMP:")) {
			// --- other model props use the scope from the property map
			ConfigProperty prop = getPropertyInfo(propName);
			if ((prop != null) && (prop.getScope() != null)) {
				ret = prop.getScope();
			}
		}
		return ret;
	}

	public void print() {
	}

	@Override
	public String toString() {
		// Built once and cached, so a later change of full name is not reflected.
		if (m_modelString == null) {
			m_modelString = "model-" + m_modelNumber + "-" + getFullName();
		}
		return m_modelString;
	}

	/** The m_messages list. */
	protected ArrayList m_messagesList = new ArrayList(2);

	/** The m_parent map. */
	protected HashMap m_parentMap = null;

	/** The m_item map. */
	protected HashMap m_itemMap = null;

	/** The m_name map. */
	protected HashMap m_nameMap = null;

	/** The m_sku map. */
	protected HashMap m_skuMap = null;

	/** The m_item key map. */
	protected HashMap m_itemKeyMap = null;

	/** The m_property map. */
	protected HashMap m_propertyMap = null;

	/** The m_property usage map. */
	protected HashMap m_propertyUsageMap = null;

	/** The m_cur max id. */
	protected int m_curMaxId = 0;

	/** The m_max used model. */
	protected int m_maxUsedModel = 0;

	private String catalogOrganizationCode = null;

	@Override
	public String getCatalogOrgCode() {

		return catalogOrganizationCode;
	}

	/** The s_model number. */
	private static int s_modelNumber = 0;

	/** The m_model number. */
	private int m_modelNumber = 0;

	/** The m_model string. */
	private String m_modelString = null;
}
