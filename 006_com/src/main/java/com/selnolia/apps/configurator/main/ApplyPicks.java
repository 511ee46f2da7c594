/*
 * Applies a map of picks to a configurator model during a model walk and records every selection
 * in an IState rule state. For each pick it stores the item's properties, scaled by quantity,
 * under the item's full path. onStartTraversal reloads picks saved by an earlier walk into
 * m_pickIds, m_pickedItems and m_pickMap. onItemEntry, onOptionItem and onItemExit decide
 * quantities, expand defaults and copy user-entered values, and onFinishTraversal writes the pick
 * lists back as "_picks" and "_pickItems". Items with nested configurations are queued in
 * m_subConfigurations during the walk; handleSubConfigurations must run afterwards to price, pick
 * and fire rules on each submodel and merge its outputs.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPresMessageBean;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.apps.configurator.OptionClassControlsHolder;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.apps.configurator.bean.MessageBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This walks a model applying picks to it
 */

public class ApplyPicks extends WalkModel {

    /**
     * Shared logger; exceptions from per-item property lookups and from submodel processing are
     * logged here and not rethrown, so a failing item does not abort the walk.
     */
    private static final YFCLogCategory _cat = YFCLogCategory.instance(ApplyPicks.class);

    /**
     * Singleton holder used by onItemEntry to look up a parent option class's control behavior;
     * onOptionItem and expandChildren use the static OptionClassControls lookup instead.
     */
    protected OptionClassControlsHolder m_holder = OptionClassControlsHolder.getInstance();

    /**
     * Newline-separated item keys of every pick reloaded or made in this walk; onFinishTraversal
     * turns it into the "_picks" list property.
     */
    protected StringBuffer m_pickIds = new StringBuffer();
    /**
     * Newline-separated full paths of picked items, in the same order as m_pickIds;
     * onFinishTraversal turns it into the "_pickItems" list property.
     */
    protected StringBuffer m_pickedItems = new StringBuffer();
    /**
     * Full path mapped to "true" for every picked item; selectItem skips any path already present,
     * so an item is picked at most once per path. onStartTraversal only adds to it and never
     * clears it.
     */
    protected HashMap m_pickMap = new HashMap();
    /**
     * Id of the item whose nested properties onItemEntry must not re-apply, read from
     * "model._subConfigurationId"; -1 means no such item.
     */
    protected int m_subconfigId = -1;
    /**
     * Effective date for the walk: items whose start/end window excludes it are skipped, and
     * buildState stores it as "_configurationDate". buildState dereferences it, so it must be
     * non-null for the constructors that build a state.
     */
    private YTimestamp m_configurationDate = null;
    /**
     * Passed unchanged to submodel parsing, pricing, entitlement and pick application in
     * handleSubConfiguration.
     */
    private boolean m_ignoreCustomerEntitlments = false;
    /**
     * Picks keyed by strings: a node id maps to an Integer quantity (-2 means compute it), "uev"
     * plus id maps to a user-entered String value, and id plus "none" marks an option class whose
     * defaults must not be expanded.
     */
    protected Map m_picks = new HashMap();
    /**
     * Optional filter set through setRemainingPicks; when present, selectItem only picks ids it
     * contains (or anything at model depth at most 1), and matched or skipped ids are removed from
     * it.
     */
    protected Map m_remainingPicks = null;
    /**
     * Rule state that receives every picked item's properties; built from the model or supplied by
     * the caller for a re-application.
     */
    protected IState m_state = null;
    protected Map m_uevPicks = null;
    /**
     * Items with nested configurations found during the walk, in visiting order; cleared at the
     * start of each traversal and consumed by handleSubConfigurations.
     */
    protected ArrayList m_subConfigurations = new ArrayList();
    /**
     * True only when the constructor that takes a starting state is used; it keeps unpicked items'
     * quantities and skips user-entered value assignment in onOptionItem.
     */
    protected boolean m_reapplyPicks = false;
    /**
     * Set whenever addItemToState writes to the state and cleared at the start of doWalk, so
     * getHasStateChanged reports on the latest walk only.
     */
    protected boolean m_stateChanged = false;

    /**
     * pass in the model to pick from along with a hash of picks
     */
    public ApplyPicks(IModelBean model, Map picks, boolean usingXmlPicks, YTimestamp configurationDate,
            boolean ignoreCustomerEntitlments) {
        // Null picks become an empty map; every constructor leaves m_picks non-null.
        super(model);
        if (picks == null)
            m_picks = new HashMap();
        else
            m_picks = picks;
        m_configurationDate = configurationDate;
        m_ignoreCustomerEntitlments = ignoreCustomerEntitlments;
        // Must follow the date assignment above, because buildState reads m_configurationDate to
        // store "_configurationDate".
        m_state = buildState(model);

    }

    /**
     * Re-applies picks onto an existing state instead of building one, and sets m_reapplyPicks so
     * onItemEntry and onOptionItem behave as a second pass.
     */
    public ApplyPicks(IState startingState, IModelBean model, Map picks, boolean usingXmlPicks,
            YTimestamp configurationDate, boolean ignoreCustomerEntitlments) {
        super(model);
        m_reapplyPicks = true;
        if (picks == null)
            m_picks = new HashMap();
        else
            m_picks = picks;
        m_configurationDate = configurationDate;
        m_ignoreCustomerEntitlments = ignoreCustomerEntitlments;
        m_state = startingState;

    }

    /**
     * Builds a fresh state for the model with an empty picks map, so selection comes only from
     * model-depth, parent-type and default-expansion rules.
     */
    public ApplyPicks(IModelBean model, YTimestamp configurationDate, boolean ignoreCustomerEntitlments) {
        super(model);
        m_picks = new HashMap();
        m_configurationDate = configurationDate;
        m_ignoreCustomerEntitlments = ignoreCustomerEntitlments;
        m_state = buildState(model);
    }

    /**
     * Walks the state's property list and adds a new ConfigProperty copy of each entry back into
     * the same state at the entry's path with count 1; a null list adds nothing.
     */
    public void addProperties(IState state) {
        List props = state.getProperties();
        for (int i = 0; props != null && i < props.size(); i++) {
            IStateEntry se = (IStateEntry) props.get(i);
            state.add(se.getPath(), new ConfigProperty(se.getProperty().getName(), se.getProperty().getValue(), se
                    .getProperty().getType()), 1);
        }
    }

    /**
     * Must be set before doWalk to take effect; the map passed in is modified in place as picks
     * are consumed.
     */
    public void setRemainingPicks(Map remainingPicks) {
        m_remainingPicks = remainingPicks;
    }

    /**
     * Seeds a new ConfigState with "_configurationDate" under the "model" path as milliseconds
     * (type code 4), then adds every user property under the model's full name with count 1.
     */
    private ConfigState buildState(IModelBean model) {
        ConfigState ret = new ConfigState(model);
        ret.add("model", new ConfigProperty("_configurationDate", Long.valueOf(m_configurationDate.getTime()),
                4), 1);
        ArrayList props = ConfigUtils.getUserProperties();
        for (int i = 0; i < props.size(); i++) {
            IProperty prop = (IProperty) props.get(i);
            ret.add(model.getFullName(), prop, 1);
        }
        return ret;
    }

    public boolean getHasStateChanged() {
        return m_stateChanged;
    }

    public IState getState() {
        return m_state;
    }

    public Map getPicks() {
        return m_picks;
    }

    /**
     * Clears the change flag before delegating, so a walk that selects nothing reports no change.
     */
    public int doWalk() throws ConfiguratorException {
        m_stateChanged = false;
        return super.doWalk();
    }

    /**
     * Multiplies the quantities of the selected items on the walk's item stack; unselected entries
     * are ignored. Example: selected parent qty 2, unselected sibling qty 5, selected child qty 3
     * gives 6; an empty stack gives 1.
     */
    protected int getSelectedQuantity() {
        int ret = 1;
        for (int i = 0; i < m_itemStack.size(); i++) {
            IItemBean ib = (IItemBean) m_itemStack.get(i);
            if (ib.getIsSelected())
                ret *= ib.getQuantity();
        }
        return ret;
    }

    /**
     * Records one pick in all three pick structures; putting the path into m_pickMap is what stops
     * selectItem from picking the same path again.
     */
    protected void addPick(IItemBean item, String currentPath) {
        int key = item.getItemKey();
        m_pickIds.append(key).append("\n");
        m_pickedItems.append(currentPath).append("\n");
        m_pickMap.put(currentPath, "true");
    }

    /**
     * Adds every property of the item to the state under its full path with a count of ratio times
     * the selected stack quantity, truncated. Example: ratio 0.5 and stack product 3 give 1.5, so
     * each property is added with count 1.
     */
    protected void addItemToState(IItemBean item) {
        String currentPath = item.getFullName();
        IPropertyList props = item.getProperties();
        Set keys = props.keySet();
        Iterator i = keys.iterator();
        double amount = item.getRatio() * getSelectedQuantity();
        int qty = (int) amount;

        try {
            String suppressQtyExpansion = null;
            // With "CONFIG: SUPPRESS QTY EXPANSION" set to true or yes, the count collapses to 1
            // for any positive amount, so ratio 0.4 and product 1 yield 1 instead of 0. A failing
            // lookup is logged and the expanded count kept.
            suppressQtyExpansion = item.getStringProperty("CONFIG: SUPPRESS QTY EXPANSION");
            if (suppressQtyExpansion != null
                    && (suppressQtyExpansion.equalsIgnoreCase("true") || suppressQtyExpansion.equalsIgnoreCase("yes"))) {

                qty = (amount > 0 ? 1 : 0);
            }
        } catch (Exception e) {
            _cat.error("exception", e);
        }

        // Logging happens only when the state carries a log list.
        if (m_state.getLog() != null)
            m_state.log("    picking item qty=" + qty + " of " + currentPath);

        m_stateChanged = true;
        while (i.hasNext()) {
            IProperty prop = props.get((String) i.next());
            m_state.add(currentPath, prop, qty);
        }

    }

    /**
     * Do the actual pick of an item in the model
     */
    protected void selectItem(String currentPath, IItemBean item, int qty, IItemBean parent)
            throws ConfiguratorException {
        // String form of the id, matching the keys of the remaining-picks map.
        String sid = "" + item.getId();

        // check to see if the remaining picks contains the node id for this
        // item or the model depth is at most 1; if we have not
        // selected it already then we can select it.
        if ((m_remainingPicks == null || m_remainingPicks.containsKey(sid) || (getModelDepth() <= 1))
                && !item.getIsPickRemoved() && !(m_pickMap.containsKey(currentPath))) {
            IPropertyList props = item.getProperties();
            Set keys = props.keySet();
            Iterator i = keys.iterator();
            @SuppressWarnings("unused")
            IProperty val = null;

            // Removing the id marks the pick as consumed, so getRemainingPicks later reports only
            // picks that matched nothing in this model.
            if (m_remainingPicks != null)
                m_remainingPicks.remove(sid);

            if (m_state.getLog() != null)
                m_state.log("    picking item qty=" + qty + " of " + currentPath);

            // addPick runs first so the path is registered before anything else. setQuantity
            // precedes addItemToState so that, when the item is on the item stack,
            // getSelectedQuantity sees the new quantity; the qty argument itself is not the count
            // written to the state.
            addPick(item, currentPath);
            item.setQuantity(qty);
            addItemToState(item);
            //
            // if we have a transient pick map property present, override this
            // value before it is rolled into the state, but
            // only if this is for an object of type option item.
            if (((val = item.getProperties().get("_pickmap." + item.getItemKey())) != null)
                    && item.getType() == IPresItemBean.OPTION_ITEM) {
                // Assumes an option item's parent is an option class. The pick-map value is stored
                // at the empty path as a string property "parentName=value", for example parent
                // "Color" with value "red" gives "Color=red".
                IOptionClassBean parentOc = (OptionClassBean) parent;
                String propVal = (String) val.getValue();
                ConfigProperty newProp = new ConfigProperty(val.getName(),
                        (parentOc.getName() + "=" + propVal), 0);
                m_state.add("", newProp, 1);
            }

        }
    }

    /**
     * Finds the parent through the model held by the state, so m_state must be a ConfigState here.
     */
    protected void selectItem(String currentPath, IItemBean item, int qty) throws ConfiguratorException {
        ConfigState state = (ConfigState) m_state;
        IItemBean parent = state.getModel().getParentObject(item.getId());
        selectItem(currentPath, item, qty, parent);

        return;

    }

    /**
     * Pickup any current picks we already had for this model
     */
    public int onStartTraversal(IItemBean rootItem) throws BadTypeException {
        // Reloads the pick lists stored by an earlier onFinishTraversal so a repeated walk
        // continues from the previous picks; a wrongly typed property throws BadTypeException out
        // of this method.
        IListType pickIds = m_state.getListProperty("model._picks");
        IListType pickNames = m_state.getListProperty("model._pickItems");
        Integer subConfigId = m_state.getIntegerProperty("model._subConfigurationId");

        if (subConfigId != null)
            m_subconfigId = subConfigId.intValue();

        // Both buffers are emptied before being rebuilt from the stored lists, so reloaded ids and
        // names are not duplicated.
        m_pickIds.setLength(0);
        m_pickedItems.setLength(0);

        if (pickIds != null) {
            List idValues = pickIds.getValues();
            for (int i = 0; i < idValues.size(); i++) {
                String anId = (String) idValues.get(i);
                m_pickIds.append(anId).append("\n");
            }
        }

        if (pickNames != null) {
            List nameValues = pickNames.getValues();
            for (int i = 0; i < nameValues.size(); i++) {
                String aName = (String) nameValues.get(i);
                m_pickedItems.append(aName).append("\n");
                m_pickMap.put(aName, "true");
            }
        }

        // Sub-configurations are rediscovered on every walk, so the queue starts empty.
        m_subConfigurations.clear();
        return 0;
    }

    /**
     * add global state passed in via global model to sub model
     */
    protected IState addGlobalState(IState ret, IState containerState, IItemBean itemFilter)
            throws ConfiguratorException {
        // Copies container-state entries selected by the submodel's input properties into the
        // submodel state under "_parent." plus the original path, each with count 1. Example: an
        // entry at "model.Engine" becomes "_parent.model.Engine". A submodel without inputs
        // receives nothing; ret must be a ConfigState.
        IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
        String testPath = itemFilter.getFullName() + ".";
        ConfigState submodelState = (ConfigState) ret;
        Map subModelInputs = submodelState.getModel().getInputProperties();
        ArrayList stateEntries = subModelInputs == null ? null : configurator.getFilteredProperties(containerState,
                subModelInputs);
        // add each filtered input under the "_parent." prefix
        for (int i = 0; stateEntries != null && i < stateEntries.size(); i++) {
            IStateEntry se = (IStateEntry) stateEntries.get(i);
            ConfigProperty prop = (ConfigProperty) se.getProperty();
            IItemBean root = getRoot();
            IModelBean model = (IModelBean) root;
            String path = se.getPath();
            String propName = prop.getName();
            Object value = prop.getValue();
            // A new ConfigProperty is added rather than the parent's own object.
            ret.add("_parent." + path, new ConfigProperty(prop.getName(), prop.getValue(), prop.getType()), 1);
        }
        return ret;
    }

    /**
     * add the output state of a sub model to the parent state
     */
    protected IState addChildState(IItemBean item, int qty, IState ret, IState containerState)
            throws ConfiguratorException {
        // Merges the child state's declared output properties into ret under the item's full name
        // plus ".". Example: item "model.Rack" and entry path "model.CPU" give
        // "model.Rack.model.CPU". A model without outputs adds nothing.
        IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
        ConfigState childState = (ConfigState) containerState;
        String prefix = item.getFullName() + ".";
        IModelBean childModel = childState.getModel();
        Map outputs = childModel.getOutputProperties();
        ArrayList stateEntries = outputs == null ? null : configurator.getFilteredProperties(childState, outputs);

        // add what ever is returned.
        for (int i = 0; stateEntries != null && i < stateEntries.size(); i++) {
            IStateEntry se = (IStateEntry) stateEntries.get(i);
            ConfigProperty prop = (ConfigProperty) se.getProperty();
            IItemBean root = getRoot();
            String entryPath = prefix + se.getPath();
            IStateEntry curSe = ret.getStateEntry(entryPath, prop.getName());
            // A new entry is added qty times with count 1 each, so qty 0 adds nothing; an existing
            // entry has its property replaced without changing its count.
            if (curSe == null) {
                ConfigProperty clonedProp = new ConfigProperty(prop.getName(), prop.getValue(), prop.getType());
                for (int j = 0; j < qty; j++) {
                    ret.add(entryPath, clonedProp, 1);
                }
            } else {
                IProperty pictProp = curSe.getProperty();
                ConfigProperty clonedProp = new ConfigProperty(prop.getName(), prop.getValue(), prop.getType());
                curSe.setProperty(clonedProp);
            }
        }

        return ret;
    }

    /**
     * add a message to the list of messages for the model
     */
    protected void addMessage(IModelBean model, IItemBean item, IPresMessageBean newMsg) throws ConfiguratorException {
        // Adds the message only if the model has no message with the same text from an item with
        // the same id, so repeated submodel runs do not duplicate messages. The new MessageBean
        // records the item and its parent in this model.
        ArrayList messages = model.getMessages();
        boolean found = false;
        for (int i = 0; i < messages.size() && !found; i++) {
            IPresMessageBean msg = (IPresMessageBean) messages.get(i);
            if (msg.getMessage().equals(newMsg.getMessage()) && msg.getContributingItem().getId() == item.getId())
                found = true;
        }
        if (!found) {
            MessageBean newMessage = new MessageBean(item, model.getParentObject(item.getId()), newMsg.getType(),
                    newMsg.getMessage());
            model.setMessage(newMessage);
        }
    }

    /**
     * Escape a value for use in XML; a null value becomes an empty string.
     * 
     * @param value
     *            The string of characters to escape.
     */
    private String escapeXML(String value) {
        if (value == null)
            return "";

        return XMLUtils.escapeXML(value, true);
    }

    /**
     * Serializes the child's declared output properties as a properties XML document, one element
     * per entry named path plus "." plus property name. Type codes map as 1 numeric, 3 int, 0
     * string, 2 list and 6 date; other types, null values and names starting with "_parent" are
     * left out.
     */
    protected String buildSubProperties(IState subModelState, IModelBean model) throws ObjMgrException {
        IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
        StringBuffer propsBuffer = new StringBuffer();
        ConfigState childState = (ConfigState) subModelState;
        IModelBean childModel = childState.getModel();
        Map outputs = childModel.getOutputProperties();
        ArrayList stateEntries = configurator.getFilteredProperties(childState, outputs);
        propsBuffer.append("<?xml version='1.0'?>\n");
        propsBuffer.append("<properties>\n");
        for (int i = 0; stateEntries != null && i < stateEntries.size(); i++) {
            IStateEntry ipse = (IStateEntry) stateEntries.get(i);
            ConfigProperty prop = (ConfigProperty) ipse.getProperty();
            int type = prop.getType();
            Object value = prop.getValue();
            if (value != null) {
                String name = ipse.getPath() + "." + prop.getName();
                // Excluding "_parent" names keeps inputs copied in by addGlobalState from being
                // written back out as submodel results.
                if (!name.startsWith("_parent")) {
                    if (type == 1) {
                        // Example: path "model", name "Weight", type 1, value 2.5 gives property
                        // name 'model.Weight' type 'numeric' value '2.5'.
                        propsBuffer.append("  <property name='").append(escapeXML(name))
                                .append("' type='numeric' value='").append(escapeXML(value.toString())).append("' />\n");
                    } else if (type == 3) {
                        propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='int' value='")
                                .append(escapeXML(value.toString())).append("' />\n");
                    } else if (type == 0) {
                        propsBuffer.append("  <property name='").append(escapeXML(name))
                                .append("' type='string' value='").append(escapeXML(value.toString())).append("' />\n");
                    } else if (type == 2) {
                        propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='list' value='")
                                .append(escapeXML(value.toString())).append("' />\n");
                    } else if (type == 6) {
                        propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='date' value='")
                                .append(escapeXML(value.toString())).append("' />\n");
                    }
                }
            }
        }
        propsBuffer.append("</properties>\n");
        return propsBuffer.toString();

    }

    /**
     * build bom of the sub model
     */
    protected String buildSubBom(IModelBean model, String modelName, IState state) throws ConfiguratorException {
        // Builds the bill of materials with no external input properties.
        return buildSubBom(model, modelName, state, null);
    }

    /**
     * build bom of the sub model
     */
    protected String buildSubBom(IModelBean model, String modelName, IState state,
            List<IStateEntry> externalInputProperties) throws ConfiguratorException {
        // Obtains a BOM builder from the object manager for this model, state and configuration
        // date, walks it, and returns the XML message it produces.
        IBuildBomMessage buildBom = (IBuildBomMessage) OMWrapper.getObject(IBuildBomMessage.class, model, modelName,
                state, m_configurationDate, externalInputProperties);
        String ret = null;
        buildBom.doWalk();
        ret = buildBom.getXmlMessage();
        return ret;
    }

    /**
     * promote a property from the submodel
     */
    protected void promoteSubmodelProperty(IItemBean sourceItem, IItemBean destItem, String sourcePropName,
            String destPropName) {
        // Copies sourcePropName from the source item onto the destination under destPropName;
        // nothing happens if the source lacks it. The copy is marked transient when the
        // destination did not already have that property.
        IPropertyList sourceProps = sourceItem.getProperties();
        IPropertyList destProps = destItem.getProperties();
        if (sourceProps.exist(sourcePropName)) {
            boolean targetExists = destProps.exist(destPropName);
            IProperty sourceProp = sourceProps.get(sourcePropName);
            ConfigProperty cp = new ConfigProperty(destPropName, sourceProp.getValue(), sourceProp.getType());
            if (!targetExists) {
                cp.setTransient();
            }
            destItem.set(cp);
        }
    }

    /**
     * Runs a nested configuration end to end: parse its XML into a submodel, price and entitle it,
     * apply its picks, add external and parent inputs, and fire its rules. It then merges outputs
     * and messages into this model and stores the serialized results back on the item. Every
     * exception is logged and swallowed, and the method returns null in all cases.
     */
    protected IState handleSubConfiguration(IItemBean item, IState globalState, String currency, String customerId,
            String enterpriseCode, String organizationCode) throws ConfiguratorException {
        IItemBean root = getRoot();
        IModelBean model = (IModelBean) root;
        IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
        String modelName = item.getStringProperty("CONFIG: SUBMODEL NAME");
        IXmlPickMapper xmlPicks = (IXmlPickMapper) OMWrapper.getObject(IXmlPickMapper.class);
        IModelBean subModel = null;
        ConfigState subModelState = null;
        IPricingCache v = null;
        ArrayList itemPicks = null;
        ArrayList messages = null;
        String subModelProps = null;
        String subModelBom = null;
        int errorCount = 0;
        try {
            // A missing or blank nested configuration leaves the item untouched.
            if (item.getNestedConfiguration() != null && item.getNestedConfiguration().trim().length() > 0) {
                String subModelXmlString = item.getNestedConfiguration();

                subModel = xmlPicks.parse(model.getCatalogOrgCode(), subModelXmlString, m_configurationDate,
                        m_ignoreCustomerEntitlments);

                if (subModel != null) {
                    ConfigState parentState = (ConfigState) globalState;
                    // Quantity times ratio, truncated when converted: quantity 3 and ratio 0.5
                    // give 1.5, so outputs are merged once.
                    Double qtyDouble = new Double(item.getQuantity() * item.getRatio());
                    String imageName = null;
                    IPropertyList propList = item.getProperties();

                    int qty = qtyDouble.intValue();
                    ArrayList subLog = null;
                    List<IStateEntry> extrnalInputProperties = null;

                    // The pick mapper holds the items, picks and external inputs from the parse
                    // above, so parse must come before these calls.
                    v = configurator.retrievePrices(subModel, currency, customerId, enterpriseCode, organizationCode,
                            xmlPicks.getItems(), m_configurationDate, m_ignoreCustomerEntitlments);

                    configurator.applyEntitlementAndPrice(subModel, v, currency, customerId, enterpriseCode,
                            organizationCode, m_configurationDate, m_ignoreCustomerEntitlments);

                    subModelState = (ConfigState) configurator.applyPicks(subModel, xmlPicks.getPicks(), true, null,
                            m_configurationDate, m_ignoreCustomerEntitlments);
                    extrnalInputProperties = xmlPicks.getExternalInputProperties();

                    // External input properties are added to the submodel state before its rules
                    // fire; a null external state adds nothing.
                    IState externalState = ConfiguratorUtils.buildState(extrnalInputProperties);
                    if (externalState != null) {
                        subModelState.add(externalState);
                        _cat
                                .verbose("handleSubConfiguration: Adding external input properties to sub-model state before rule firing. Sub-Model Name:"
                                        + subModel.getModelName());
                    }

                    // The submodel keeps its own log only when the parent logs; it is merged into
                    // the parent log further down.
                    if (parentState.getLog() != null)
                        subModelState.setLog(new ArrayList());
                    // Parent inputs must be in place before fireRules so the submodel's rules can
                    // read them.
                    addGlobalState(subModelState, globalState, item);
                    configurator.fireRules(subModel, subModelState, currency, customerId, enterpriseCode,
                            organizationCode, m_configurationDate, m_ignoreCustomerEntitlments);
                    // Runs after the rules fire so the merged outputs are final, and writes into
                    // this walker's own state.
                    addChildState(item, qty, m_state, subModelState);
                    messages = subModel.getMessages();
                    // add any message from child model to parents model.
                    int i;
                    // Every submodel message is copied to the parent model through addMessage,
                    // which drops duplicates, and any error message marks the parent model as
                    // having errors.
                    for (i = 0; i < messages.size(); i++) {
                        IPresMessageBean msg = (IPresMessageBean) messages.get(i);
                        if (msg.getIsError()) {
                            model.setHasErrors(true);
                        }
                        addMessage(model, item, msg);
                        errorCount++;
                    }

                    // Results are stored on the item after the rules fire; a later walk then finds
                    // nested properties and parses them in onItemEntry instead of queueing the
                    // item again.
                    subModelProps = buildSubProperties(subModelState, subModel);
                    subModelBom = buildSubBom(subModel, modelName, subModelState, extrnalInputProperties);

                    item.setNestedProperties(subModelProps);
                    item.setNestedConfiguration(subModelBom);

                    // promote properties to display the results
                    // on the parent model
                    promoteSubmodelProperty(subModel, item, "UI: ITEM IMAGE NAME", "UI: ITEM IMAGE NAME");
                    promoteSubmodelProperty(subModel, item, "UI: DISPLAY NAME", "UI: DISPLAY NAME");
                    promoteSubmodelProperty(subModel, item, "UI: DISPLAY RESULTS", "UI: DISPLAY RESULTS");
                    promoteSubmodelProperty(subModel, item, "UI: DISPLAY ADDITIONAL INFO", "UI: DISPLAY ADDITIONAL INFO");

                    // Each submodel log entry is indented by two spaces and appended to the parent
                    // log; a submodel log is created at 502 only when the parent has one.
                    if ((subLog = subModelState.getLog()) != null) {
                        for (i = 0; i < subLog.size(); i++) {
                            ConfigLog msg = (ConfigLog) subLog.get(i);
                            msg.setMessage("  " + msg.getMessage());
                            parentState.getLog().add(msg);
                        }
                    }

                    // The submodel is released once its results are copied out. The
                    // "_nestedPropertiesApplied" marker then tells onItemEntry that this item's
                    // nested properties are already in the state.
                    configurator.releaseModel(subModel, xmlPicks.getModelName());
                    m_state.add(item.getFullName(), new ConfigProperty("_nestedPropertiesApplied", new Double(
                            1.0), 1), 1);

                }
            }

        } catch (Exception e) {
            _cat.error("exception", e);

        }

        return null;

    }

    /**
     * Turns the newline-separated pick buffers into list properties created by the object manager.
     * It updates existing "_picks" and "_pickItems" entries under "model" in place or adds them
     * with type 2, then sets both on the root item for the rules engine.
     */
    public void onFinishTraversal() throws ConfiguratorException {

        String pickFullNames = m_pickedItems.toString();
        IListType pickIdList = (IListType) OMWrapper.getObject(IListType.class, "_picks", m_pickIds.toString());
        IListType pickNamesList = (IListType) OMWrapper.getObject(IListType.class, "_pickItems", pickFullNames);
        IStateEntry picksSe = null;
        IStateEntry pickedItemsSe = null;
        IProperty newValue = null;
        IProperty pickValue = null;

        // set the value at the global version
        if ((picksSe = m_state.getStateEntry("model", "_picks")) != null) {
            newValue = picksSe.getProperty();
            newValue.setValue(pickIdList);
        } else {
            newValue = new ConfigProperty("_picks", pickIdList, 2);
            m_state.add("model", newValue, 1);
        }

        if ((pickedItemsSe = m_state.getStateEntry("model", "_pickItems")) != null) {
            pickValue = pickedItemsSe.getProperty();
            pickValue.setValue(pickNamesList);
        } else {
            pickValue = new ConfigProperty("_pickItems", pickNamesList, 2);
            m_state.add("model", pickValue, 1);
        }

        // set the value at the root item version as well,
        // so it can be used by the rules engine
        getRoot().set("_pickItems", pickNamesList);
        getRoot().set("_picks", pickIdList);

    }

    public void handleSubConfigurations(IState state, String currency, String customerId, String enterpriseCode,
            String organizationCode) throws ConfiguratorException {
        // Processes the queued items in the order the walk found them, passing the same global
        // state to each. It must run after doWalk, because the queue is filled during the walk and
        // cleared when the next one starts.
        long start = System.currentTimeMillis();

        // Begin/end markers and elapsed time are logged only when something is queued and the
        // state has a log.
        if (m_subConfigurations.size() > 0 && m_state.getLog() != null)
            m_state.log("Firing Rules in Attached Subconfigurations:begin");

        for (int i = 0; i < m_subConfigurations.size(); i++) {
            IItemBean item = (IItemBean) m_subConfigurations.get(i);
            handleSubConfiguration(item, state, currency, customerId, enterpriseCode, organizationCode);
        }

        if (m_subConfigurations.size() > 0 && m_state.getLog() != null) {
            long diff = System.currentTimeMillis() - start;

            m_state.log("Firing Rules in Attached Subconfigurations:end");
            m_state.log("took " + diff + "ms.");
        }

    }

    /**
     * Copies a user-entered value from the picks ("uev" plus id) onto a selected option item. A
     * blank value counts as none. With "UI: SUPPRESS UEV NONE VALUE" set to yes or true, a missing
     * value falls back to "UI: UEV MIN VALUE", else the first allowed value.
     */
    public int handleUEVOptionItem(IOptionItemBean oi) {
        String currentPath = oi.getFullName();
        IProperty propVal = null;
        String value = (String) m_picks.get("uev" + oi.getId());
        String supress = null;

        try {
            supress = oi.getStringProperty("UI: SUPPRESS UEV NONE VALUE");
        } catch (BadTypeException bte) {
            supress = null;
        }

        // Example: "uev42" mapped to "  " is treated as no value; with the suppress flag and a
        // minimum of 5.0, "5.0" is used if item 42 is selected.
        if (value != null && value.trim().length() == 0)
            value = null;

        if ((value == null && supress != null) && (supress.equalsIgnoreCase("yes") || supress.equalsIgnoreCase("true"))) {
            Double minVal = null;

            try {
                minVal = oi.getNumericProperty("UI: UEV MIN VALUE");
            } catch (BadTypeException ex) {
                minVal = null;
            }

            if (minVal != null) {
                value = minVal.toString();
            } else {
                if (oi.hasAllowedUEVValues()) {
                    ArrayList list = oi.getAllowedUEVValues();

                    if (list != null && list.size() > 0) {
                        value = list.get(0).toString();
                    }
                }
            }
        }

        // if the selected option is user entered and
        // the item is actually selected.
        // lets move it.
        if (this.isSelected(oi.getId()) > 0 && value != null) {
            oi.setUEVSelection(value);
        }

        return 0;
    }

    /**
     * do any custom processing of the option class bean here.
     */
    public int onOptionClass(IOptionClassBean oc) {

        return 0;
    }

    /**
     * do any custom processing of the option item here
     */
    public int onOptionItem(IOptionItemBean oi) {
        // Handles option items under an option class whose control behavior contains "entry", that
        // is, a user-entered value. The value is copied onto the item and, when "UI: UEV
        // ASSIGNMENT PROPERTY" names a target, onto that target property in the state.
        IOptionClassBean ocb = (IOptionClassBean) getParent();
        String behavior = OptionClassControls.getControlBehavior(ocb.getCatalogOrgCode(), ocb.getControlName());
        boolean trans = false;
        // handle assignment picks here.
        if (ocb != null && (behavior.indexOf("entry") >= 0) && m_remainingPicks != null) {
            // The "uev" key is consumed from the remaining picks even on a re-application, so it
            // is never reported as unmatched.
            m_remainingPicks.remove("uev" + oi.getId());
        }

        // Value assignment happens only on the first application; with m_reapplyPicks the state
        // already holds these values.
        if (ocb != null && (behavior.indexOf("entry") >= 0) && !m_reapplyPicks) {

            // UEV type codes 1, 0, 3 and 6 match the numeric, string, integer and date value
            // properties; trans is set when the matching property was absent from the model.
            ConfigProperty propVal = null;
            String value = null;

            // the value property is transient if it was not set on the model
            if (oi.getUEVType() == 1
                    && !oi.getProperties().exist("UI: UEV NUMERIC VALUE")) {
                trans = true;
            } else if (oi.getUEVType() == 0
                    && !oi.getProperties().exist("UI: UEV STRING VALUE")) {
                trans = true;
            } else if (oi.getUEVType() == 3
                    && !oi.getProperties().exist("UI: UEV INTEGER VALUE")) {
                trans = true;
            } else if (oi.getUEVType() == 6
                    && !oi.getProperties().exist("UI: UEV DATE VALUE")) {
                trans = true;
            }

            // A selected item takes its value from the picks when one is given; otherwise the
            // item's current selection is used.
            if (isSelected(oi.getId()) > 0) {
                value = (String) m_picks.get("uev" + oi.getId());

                if (value != null) {
                    String currentPath = oi.getFullName();
                    int uevQuantity = isSelected(oi.getId());
                    oi.setUEVSelection(value);
                }
            } else {
                value = oi.getUEVSelection();
            }

            // Nothing is assigned unless the item is selected and has a value.
            if (this.isSelected(oi.getId()) > 0 && value != null) {

                try {
                    String supress = null;
                    String assign = oi.getStringProperty("UI: UEV ASSIGNMENT PROPERTY");

                    // here's the test for not setting the value
                    // of a UEV option item because there was no value
                    // selected.
                    supress = oi.getStringProperty("UI: SUPPRESS UEV NONE VALUE");

                    // The same fallback as handleUEVOptionItem, applied only when the item's
                    // current selection is empty: minimum value first, then the first allowed
                    // value.
                    if (supress != null
                            && (supress.equalsIgnoreCase("yes") || supress.equalsIgnoreCase("true"))) {

                        String curValue = oi.getUEVSelection();

                        if (curValue == null || curValue.length() == 0) {
                            Double minVal = oi.getNumericProperty("UI: UEV MIN VALUE");

                            if (minVal != null) {
                                oi.setUEVSelection(minVal.toString());
                            } else {
                                if (oi.hasAllowedUEVValues()) {
                                    ArrayList list = oi.getAllowedUEVValues();
                                    if (list != null && list.size() > 0) {
                                        value = (String) list.get(0);
                                        oi.setUEVSelection(value);
                                    }
                                }
                            }
                        }
                    }

                    // Only these four type codes have a value property; any other type leaves
                    // propVal null and skips assignment.
                    if (oi.getUEVType() == 1) {
                        propVal = (ConfigProperty) oi.getProperties().get("UI: UEV NUMERIC VALUE");
                    } else if (oi.getUEVType() == 0) {
                        propVal = (ConfigProperty) oi.getProperties().get("UI: UEV STRING VALUE");
                    } else if (oi.getUEVType() == 3) {
                        propVal = (ConfigProperty) oi.getProperties().get("UI: UEV INTEGER VALUE");
                    } else if (oi.getUEVType() == 6) {
                        propVal = (ConfigProperty) oi.getProperties().get("UI: UEV DATE VALUE");
                    }

                    // lets use propval to make the new value transient if it
                    // was not originally set as certified on the model,
                    // because
                    // we set it while applying picks.
                    if (trans == true && propVal != null) {
                        propVal.setTransient();
                    }

                    // Assignment needs both a value property and a target name.
                    if (propVal != null && assign != null) {
                        // now do some book keeping..., this selects
                        // the uev item which moves it up the parent-child
                        // tree anyway.
                        IModelBean model = (IModelBean) getRoot();
                        int idx = 0;
                        String currentPath = getCurrentPath();

                        // The option item is selected with its own quantity, or 1 when that is
                        // zero or less, before its value is moved to the target.
                        if (oi.getQuantity() > 0) {
                            selectItem(currentPath, oi, oi.getQuantity(), getParent());
                        } else {
                            selectItem(currentPath, oi, 1, getParent());
                        }
                        // the assigned item may not be in the model,
                        // so we check to see if the object is in the
                        // model before we try to move a value onto the item.
                        if (assign.startsWith("*.")) {
                            // "*." is relative to the model root and "." to the option item.
                            // Example: model "Laptop" with "*.Memory.Size" gives
                            // "Laptop.Memory.Size"; item "Laptop.Mem.Custom" with ".Size" gives
                            // "Laptop.Mem.Custom.Size".
                            assign = model.getFullName() + assign.substring(1);
                        } else if (assign.startsWith(".")) {
                            assign = oi.getFullName() + assign;
                        }

                        // The last dot splits the target into an item path and property name, for
                        // example "Laptop.Memory.Size" into "Laptop.Memory" and "Size"; a name
                        // without a dot is handled in the else branch.
                        if ((idx = assign.lastIndexOf(".")) >= 0) {
                            String path = assign.substring(0, idx);
                            String prop = assign.substring(idx + 1);
                            // check to see if this item exists in the model.
                            IItemBean anItem = model.getObject(path);
                            ConfigProperty newProp = null;

                            // handle type conversion
                            if (propVal.getType() == 3) {
                                // Integer values are converted to numeric type 1 as a Double, so 4
                                // is assigned as 4.0; other types keep their type and value.
                                Integer v = (Integer) propVal.getValue();
                                newProp = new ConfigProperty(prop, new Double((double) v.intValue()),
                                        1);
                            } else {
                                newProp = new ConfigProperty(prop, propVal.getValue(), propVal.getType());
                            }

                            // if the uev property was not certified, make the
                            // property transient
                            if (oi != null) {
                                if (!oi.getProperties().exist(prop)) {
                                    newProp.setTransient();
                                }
                            }

                            // Three cases follow: the target item exists and has state entries, so
                            // the property is replaced or added; the item exists without entries,
                            // so it is added; or the item is absent, so it is added with count 1.
                            if (anItem != null) {
                                ArrayList props = m_state.getMatchingProperties(path + ".*");
                                if (props != null && props.size() > 0) {
                                    // An existing state entry is replaced in place, keeping its
                                    // count.
                                    if (m_state.exists(assign)) {
                                        IStateEntry se = m_state.getStateEntry(assign);
                                        se.setProperty(newProp);

                                        // if opt item was not cert, make it
                                        // trans.
                                        if (!oi.getProperties().exist(newProp.getName())) {
                                            newProp.setTransient();
                                        }

                                        // The same property object is also set on the option item,
                                        // so its value carries over.
                                        oi.set(newProp);
                                    } else {
                                        // New entries use the target item's quantity, collapsed to
                                        // 1 by the suppress flag: quantity 4 becomes 1, while 0
                                        // stays 0.
                                        int qty = anItem.getQuantity();
                                        try {
                                            String suppressQtyExpansion = null;
                                            suppressQtyExpansion = anItem
                                                    .getStringProperty("CONFIG: SUPPRESS QTY EXPANSION");
                                            if (suppressQtyExpansion != null
                                                    && (suppressQtyExpansion.equalsIgnoreCase("true") || suppressQtyExpansion
                                                            .equalsIgnoreCase("yes"))) {

                                                qty = (qty > 0 ? 1 : 0);
                                            }
                                        } catch (Exception e) {
                                            _cat.error("exception", e);
                                        }

                                        m_state.add(path, newProp, qty);

                                        // if opt item was not cert, make it
                                        // trans.
                                        if (!oi.getProperties().exist(newProp.getName())) {
                                            newProp.setTransient();
                                        }

                                        // update the option item
                                        // property of the same name as well,
                                        // so that it carries over to
                                        // the entry for uev direct.
                                        oi.set(newProp);
                                    }
                                } else {
                                    // The target item has no state entries yet, so the property is
                                    // added with the target item's quantity, again subject to the
                                    // suppress flag.
                                    int qty = anItem.getQuantity();
                                    try {
                                        String suppressQtyExpansion = null;
                                        suppressQtyExpansion = anItem.getStringProperty("CONFIG: SUPPRESS QTY EXPANSION");
                                        if (suppressQtyExpansion != null
                                                && (suppressQtyExpansion.equalsIgnoreCase("true") || suppressQtyExpansion
                                                        .equalsIgnoreCase("yes"))) {

                                            qty = (qty > 0 ? 1 : 0);
                                        }
                                    } catch (Exception e) {
                                        _cat.error("exception", e);
                                    }

                                    m_state.add(path, newProp, qty);

                                    // if opt item was not cert, make it trans.
                                    if (!oi.getProperties().exist(newProp.getName())) {
                                        newProp.setTransient();
                                    }

                                    // update the option item
                                    // property of the same name as well,
                                    // so that it carries over to
                                    // the entry for uev direct.
                                    oi.set(newProp);
                                }
                            } else // object does not exist, create it.
                            {
                                // A target outside the model still gets a state entry at the given
                                // path, with count 1.
                                m_state.add(path, newProp, 1);

                                // if opt item was not cert, make it trans.
                                if (!oi.getProperties().exist(newProp.getName())) {
                                    newProp.setTransient();
                                }

                                // update the option item
                                // property of the same name as well,
                                // so that it carries over to
                                // the entry for uev direct.
                                oi.set(newProp);

                            }
                        } else { // no period, so set it at the current level
                            // A dotted-free assignment names a property on the option item itself.
                            // Example: item "Laptop.Mem.Custom" with "Size" targets
                            // "Laptop.Mem.Custom.Size".
                            String path = oi.getFullName();
                            String prop = assign;
                            ConfigProperty newProp = null;
                            ArrayList props = m_state.getMatchingProperties(path + ".*");
                            assign = path + "." + prop;
                            if (propVal.getType() == 3) {
                                Integer v = (Integer) propVal.getValue();
                                newProp = new ConfigProperty(prop, new Double((double) v.intValue()),
                                        1);
                            } else {
                                newProp = new ConfigProperty(prop, propVal.getValue(), propVal.getType());
                            }

                            // if the uev property was not certified, make the
                            // property transient
                            if (oi != null) {
                                if (!oi.getProperties().exist(prop)) {
                                    newProp.setTransient();
                                }
                            }

                            if (props != null && props.size() > 0) {
                                if (m_state.exists(assign)) {
                                    IStateEntry se = m_state.getStateEntry(assign);
                                    se.setProperty(newProp);

                                    // if opt item was not cert, make it trans.
                                    if (!oi.getProperties().exist(newProp.getName())) {
                                        newProp.setTransient();
                                    }

                                    oi.set(newProp);
                                } else {
                                    // Here the quantity comes from the option item, not from a
                                    // separate target item.
                                    int qty = oi.getQuantity();
                                    try {
                                        String suppressQtyExpansion = null;
                                        suppressQtyExpansion = oi.getStringProperty("CONFIG: SUPPRESS QTY EXPANSION");
                                        if (suppressQtyExpansion != null
                                                && (suppressQtyExpansion.equalsIgnoreCase("true") || suppressQtyExpansion
                                                        .equalsIgnoreCase("yes"))) {

                                            qty = (qty > 0 ? 1 : 0);
                                        }
                                    } catch (Exception e) {
                                        _cat.error("exception", e);
                                    }
                                    m_state.add(path, newProp, qty);

                                    // if opt item was not cert, make it trans.
                                    if (!oi.getProperties().exist(newProp.getName())) {
                                        newProp.setTransient();
                                    }

                                    oi.set(newProp);
                                }
                            } else { // there is no property to apply to
                                int qty = oi.getQuantity();
                                try {
                                    String suppressQtyExpansion = null;
                                    suppressQtyExpansion = oi.getStringProperty("CONFIG: SUPPRESS QTY EXPANSION");
                                    if (suppressQtyExpansion != null
                                            && (suppressQtyExpansion.equalsIgnoreCase("true") || suppressQtyExpansion
                                                    .equalsIgnoreCase("yes"))) {

                                        qty = (qty > 0 ? 1 : 0);
                                    }
                                } catch (Exception e) {
                                    _cat.error("exception", e);
                                }
                                m_state.add(path, newProp, qty);

                                // if opt item was not cert, make it trans.
                                if (!oi.getProperties().exist(newProp.getName())) {
                                    newProp.setTransient();
                                }

                                // update the option item
                                // property of the same name as well,
                                // so that it carries over to
                                // the entry for uev direct.
                                oi.set(newProp);
                            }
                        }
                    }

                } catch (BadTypeException bte) {

                    // A BadTypeException from any property lookup in this block lands here, and
                    // the remaining assignment for this item is skipped.
                    _cat.info("UI: UEV ASSIGNMENT PROPERTY is the wrong type, it should be string");
                } catch (Exception ce) {
                    // Any other failure, including one thrown by selectItem, is logged at info
                    // level and the walk continues.
                    _cat.info("Unable to retrieve an object from the model");
                }
            }
        }

        return 0;
    }

    /**
     * Get the selection state of this item
     * 
     * @return A positive integer if the item is selected and the quantity If
     *         the node name is not in the selection hash, then the function
     *         returns 0 meaning the item is not selected.
     */
    protected int isSelected(int nodeNumber) {
        // Looks up the string id in the picks and returns its Integer quantity, or 0 when absent.
        // Example: {"17": 3} gives 3 for node 17. The value -2 asks getItemQty to compute a
        // quantity for the current item and parent.
        String id = String.valueOf(nodeNumber);
        if (m_picks != null && m_picks.containsKey(id)) {
            Integer quantity = (Integer) m_picks.get(id);
            int v = quantity.intValue();
            if (v == -2)
                v = getItemQty(null, null);
            return (v);
        }
        return 0;
    }

    /**
     * Computes a default quantity, starting at 1 or a picked quantity. It raises that to the
     * parent option class's first allowed value, and for option items to "UI: MIN QUANTITY" or,
     * failing that, the first value of "UI: POPUP-QTY ALLOWED VALUES". Null arguments mean the
     * walk's current item and parent.
     */
    private int getItemQty(IItemBean item, IItemBean parent) {
        IItemBean parentItem = null;
        IItemBean thisItem = null;
        int v = 1;

        if (item == null) {
            thisItem = getCurrentItem();
        } else {
            thisItem = item;
        }

        if (parent == null) {
            parentItem = getParent();
        } else {
            parentItem = parent;
        }

        if (m_picks != null && m_picks.containsKey(thisItem.getId())) {
            Integer quantity = (Integer) m_picks.get(thisItem.getId());
            v = quantity.intValue();
        }

        // Example: parent allowed values [2, 4, 6] and v 1 give 2; v 5 stays 5.
        if (parentItem.getType() == IPresItemBean.OPTION_CLASS) {
            OptionClassBean ocb = (OptionClassBean) parentItem;
            ArrayList allowedValues = ocb.getAllowedValues();

            if (allowedValues != null) {
                Integer firstValue = (Integer) allowedValues.get(0);
                v = Math.max(firstValue.intValue(), v);
            }
        }

        // The minimum quantity takes precedence over the allowed list. Example: no minimum and
        // "3-5,8" parse to [3, 4, 5, 8], so v 1 becomes 3.
        if (thisItem.getType() == IPresItemBean.OPTION_ITEM) {
            try {
                Double minVal = thisItem.getNumericProperty("UI: MIN QUANTITY");
                String valuesStr = thisItem.getStringProperty("UI: POPUP-QTY ALLOWED VALUES");
                ArrayList allowedValues = parseQtyValues(valuesStr);
                if (minVal != null) {
                    v = Math.max(minVal.intValue(), v);
                } else {
                    if (allowedValues != null) {
                        v = Math.max(((Integer) allowedValues.get(0)).intValue(), v);
                    }
                }
            } catch (BadTypeException bte) {
                _cat.error("exception", bte);
            }
        }

        return v;
    }

    /**
     * Parses a comma-separated list of integers and inclusive ranges. Example: "1-3, 5" gives [1,
     * 2, 3, 5]; a null or empty string gives null, a range with from greater than to adds nothing,
     * and a non-numeric token throws NumberFormatException.
     */
    private ArrayList parseQtyValues(String values) {
        ArrayList retVals = null;

        if (values != null && values.length() > 0) {
            StringTokenizer str = new StringTokenizer(values, ",");
            retVals = new ArrayList(values.length());

            while (str.hasMoreTokens()) {
                String token = str.nextToken().trim();
                int index;

                // The search for the range dash starts after the first character, so a leading
                // minus stays a sign: "-3" parses as -3, and "-2-1" gives the range -2 to 1.
                if (token.startsWith("-"))
                    index = token.indexOf("-", 1);
                else
                    index = token.indexOf("-");

                if (index > 0) {
                    // parse in the range
                    String left = token.substring(0, index).trim();
                    String right = token.substring(index + 1).trim();
                    int from = Integer.parseInt(left);
                    int to = Integer.parseInt(right);

                    for (int i = from; i <= to; i++) {
                        retVals.add(new Integer(i));
                    }
                } else {
                    int v = Integer.parseInt(token);

                    retVals.add(new Integer(v));
                }
            }
        }
        return retVals;
    }

    /**
     * expand all the children objects at this point.
     */
    public void expandChildren(OptionClassBean oc) throws ConfiguratorException {
        // we have to expand the child
        // option classes as needed.
        String currentPath = oc.getFullName();
        // Runs only when the option class has no selected child. It visits every child and skips
        // those outside their date window. A child is selected when the control behavior contains
        // "expand" or when it is an entitled default item; selected option classes recurse into
        // their own children.
        boolean found = false;
        IItemBean child = null;
        ArrayList children = oc.getChildren();
        String behavior = OptionClassControls.getControlBehavior(oc.getCatalogOrgCode(), oc.getControlName());

        if (oc.getSelectedChildren() <= 0) {
            for (int i = 0; i < children.size() && !found; i++) {
                child = (IItemBean) children.get(i);
                // Start and end dates are compared in milliseconds, and 0 means no bound, so a
                // child with both dates 0 is always in range.
                if (((child.getStartDate() > 0 && child.getStartDate() > m_configurationDate.getTime()) || (child
                        .getEndDate() > 0 && child.getEndDate() < m_configurationDate.getTime()))) {
                    _cat.verbose(child.getName() + " is expired!!!");
                } else {
                    if (((behavior != null && behavior.indexOf("expand") >= 0) || (child.getIsDefaultItem() && child
                            .getEntitlement()))) {
                        // The quantity comes from getItemQty with this class as parent, so allowed
                        // values and minimum quantities apply to default selections.
                        selectItem(currentPath + "." + child.getName(), child, getItemQty(child, oc), oc);

                        if (child.getType() == IPresItemBean.OPTION_CLASS) {
                            expandChildren((OptionClassBean) child);
                        }
                    }
                }
            }
        }
    }

    public int onItemExit(IItemBean item) throws ConfiguratorException {
        int ret = 0;
        @SuppressWarnings("unused")
        String currentPath = item.getFullName();

        // here is where the auto expansion of single item option classes
        // happens.
        if (item.getType() == IPresItemBean.OPTION_CLASS && item.getIsSelected()) {
            // Picks containing this id plus "none" mean the user chose no child, so defaults must
            // not be re-expanded; for example, option class 12 is checked under "12none".
            String controlName = Integer.toString(item.getId()) + "none";
            OptionClassBean oc = (OptionClassBean) item;
            Object o = m_picks.get(controlName);

            // The second check short circuits this for add-on configs. We
            // really don't want to re-set default options again.
            if (oc.getSelectedChildren() == 0 && (m_picks == null || m_picks.size() == 0 || o == null)) {
                // Defaults are also expanded when the picks map is empty.
                expandChildren(oc);

            }
        }

        return ret;
    }

    public int onItemEntry(IItemBean item) throws ConfiguratorException {
        OptionClassBean ocb = null;
        String sid = Integer.toString(item.getId());
        String currentPath = item.getFullName();
        String subItemProps = null;
        String subItemConfig = null;
        int qty = 0;
        double ratio = item.getRatio();
        String validateSubmodelsString = item.getStringProperty("CONFIG: VALIDATE SUBMODEL");
        boolean validateSubmodels = false;
        String behavior = "";

        // Unentitled items and items outside their date window are dropped from the remaining
        // picks and make the method return 1 instead of 0, before any selection or
        // sub-configuration handling.
        if (!item.getEntitlement()
                || ((item.getStartDate() > 0 && item.getStartDate() > m_configurationDate.getTime())
                        || (item.getEndDate() > 0 && item.getEndDate() < m_configurationDate.getTime()))) {
            sid = "" + item.getId();
            if (m_remainingPicks != null)
                m_remainingPicks.remove(sid);
            return 1;
        } else {
            // Behavior is looked up only under a selected option class parent; otherwise it stays
            // "".
            if (getParent().getType() == IPresItemBean.OPTION_CLASS && getParent().getIsSelected()) {
                ocb = (OptionClassBean) getParent();
                behavior = m_holder.getControlBehavior(ocb.getCatalogOrgCode(), ocb.getControlName());
            }

            // here is where we will handle finding things like
            // sub-model to be validated later.
            // populate this list no matter what and we can handle all the
            // magic down in the handleSubConfigurations method.
            if (validateSubmodelsString != null
                    && (validateSubmodelsString.equalsIgnoreCase("yes") || validateSubmodelsString
                            .equalsIgnoreCase("true"))) {
                // The validate flag accepts yes or true, case-insensitively.
                validateSubmodels = true;
            }
            if ((subItemConfig = item.getNestedConfiguration()) != null
                    && subItemConfig.trim().length() > 0 && validateSubmodels) {
                subItemConfig = item.getNestedConfiguration();
                // Selected items to be validated are queued once, guarded by the contains check.
                if (isSelected(item.getId()) > 0 && !m_subConfigurations.contains(item)) {
                    m_subConfigurations.add(item);
                }
            }

            // Quantity rules in order: depth at most 1 gives 1; an "expand" parent gives the
            // picked quantity or 1; a model parent gives 1. Otherwise a picked item gets its
            // quantity only under a selected parent, and an unpicked item gets 1 only under a
            // selected parent of type 1 with control type 5, else 0.
            if (getModelDepth() <= 1) {
                qty = 1;
            }
            // if behavior is expand and its a child of a selected oc
            else if ((behavior != null && (ocb = (OptionClassBean) getParent()) != null && behavior.indexOf("expand") >= 0)) {
                // Under an "expand" parent even unpicked children get quantity 1.
                if ((qty = this.isSelected(item.getId())) <= 0) {
                    qty = 1;
                }
            } else if (getParent().getType() == IPresItemBean.MODEL) {
                qty = 1;
            } else {
                if (m_picks == null && item.getIsDefaultItem()) {
                    qty = getItemQty(null, null);
                } else if (isSelected(item.getId()) > 0) {
                    if (getParent() != null && getParent().getIsSelected()) {
                        qty = isSelected(item.getId());
                    } else {
                        qty = 0;
                    }
                } else {
                    if (getParent() != null && getParent().getType() == 1) {
                        // make sure we just select the first item
                        // in the option class if it is a
                        // select one.
                        ocb = (OptionClassBean) getParent();
                        if (ocb != null && ocb.getControlType() == 5
                                && ocb.getIsSelected()) {
                            qty = 1;
                        } else {

                            qty = 0;
                        }
                    } else {
                        qty = 0;
                    }
                }
            }

            // only select items with a non-zero quantity
            if (qty == 0) {
                // A zero quantity clears the item's quantity only on the first application; a
                // re-application keeps what is already on the item.
                if (!m_reapplyPicks) {
                    item.setQuantity(0);
                }
            } else {
                // selectItem may still skip the item if the remaining picks exclude it or its path
                // was already picked.
                selectItem(currentPath, item, qty);
            }

            // when things are picked, we may do something directly with
            // the sub-model
            // or with the sub models picks, or just let it ride.
            // so there are different scenarios to consider.
            // for now, we apply nested sub configurations if
            // a) quantity>0
            // b) the submodel has not already been applied.

            if (qty > 0 && (subItemProps = item.getNestedProperties()) != null
                    && subItemProps.trim().length() > 0 && item.getId() != m_subconfigId) {

                // here is the transient property optimization:
                // we will only apply nested properties if
                // the state does not contain the property
                // _nestedPropertiesApplied. otherwise we will make
                // the assumption that the parents state is supplied
                // and we already have the state

                if (!m_state.exists(item.getFullName() + "._nestedPropertiesApplied")) {
                    // Nested properties are parsed into the state at most once per item path,
                    // guarded by the marker. A parse failure is logged and the marker is still
                    // added, so it is not retried.
                    NestedProperties parser = new NestedProperties(item);

                    try {
                        parser.parse(subItemProps, ((ConfigState) m_state));
                    } catch (Exception ex) {
                        _cat.error("exception", ex);
                    }
                    m_state.add(item.getFullName(), new ConfigProperty("_nestedPropertiesApplied", new Double(
                            1.0), 1), 1);
                }

            } else {
                if (qty > 0 && (subItemConfig = item.getNestedConfiguration()) != null
                        && subItemConfig.trim().length() > 0) {
                    // Any other selected item with a nested configuration is queued for
                    // handleSubConfigurations, whether or not the validate flag is set.
                    subItemConfig = item.getNestedConfiguration();
                    m_subConfigurations.add(item);
                }
            }
        }
        return 0;
    }

    /**
     * Verbose-only trace of each pick value, prefixed by a counter padded with leading zeros to
     * four characters.
     */
    private void dump(Map picks) {
        if (_cat.isVerboseEnabled() && picks != null) {
            Iterator keys = picks.keySet().iterator();
            int i = 0;
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object v = picks.get(key);
                String num;
                for (num = "" + i; num.length() < 4; num = "0" + num)
                    ;
                if (_cat.isVerboseEnabled())
                    _cat.verbose(num + " " + v);
            }
        }
    }

    /**
     * Get the remaining picks after all picks have been processed. The
     * remaining picks are picks from other models that had node numbers equal
     * to node numbers in the model to which picks were applied
     * 
     * @return A hash of remaining picks <CODE>null</CODE> if there are no
     *         remaining picks.
     */
    public Map getRemainingPicks() {
        // After a walk, the map holds picks whose ids matched nothing selected in this model; an
        // empty map and an unset filter both give null.
        dump(m_remainingPicks);
        if (m_remainingPicks != null && m_remainingPicks.size() > 0) {

            return m_remainingPicks;
        }
        return null;
    }

    /**
     * True when the item has a non-empty user-entered value in the picks or, failing that, in its
     * current selection; a value of only spaces counts here.
     */
    private boolean hasValue(IOptionItemBean item) {
        boolean result = false;
        String value = (String) m_picks.get("uev" + item.getId());

        if (value == null) {
            value = item.getUEVSelection();
        }

        if (value != null && value.length() > 0) {
            result = true;
        }

        return result;
    }

}
