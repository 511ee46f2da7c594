/*
 * Maps a configured line-item tree onto a configurator model and records the user's selections in
 * a pick map keyed by model item id. The tree can be given as XML or as a parsed container. A
 * parse call loads the model named by the container, then walkItems descends recursively from the
 * major line item. As it goes it builds dotted paths, resolves each path to a model item and fills
 * the shared pick, invalid-pick, commerce-key and external-property collections. Option classes
 * and option items that name a submodel are handled specially: their children become new option
 * item beans, or become a nested configuration that may be validated and stored on the item with
 * its global properties. Callers read the results through the getters once parse returns, and
 * these instance collections are not cleared between parse calls.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the results of parsing on the instance itself, and the getters hand back the live
 * collections rather than copies, so callers see and share the mapper's own state.
 */
public class XmlPickMapper implements IXmlPickMapper {

    private static final YFCLogCategory log = YFCLogCategory.instance(XmlPickMapper.class);
    /**
     * Filled by walkItems with three kinds of key: the model item id as a string maps to an
     * Integer quantity, "uev" plus the id maps to a String entered value, and the id plus "none"
     * maps to -1 for an option class left empty.
     */
    private Map m_picks = new HashMap();
    /**
     * Holds line items with positive quantity, not picked by rules, whose path could not be
     * resolved in the model.
     */
    private ArrayList m_invalidPicks = new ArrayList();
    /**
     * Set first in parse, because getModelName reads the model name from this container.
     */
    private ILineItemContainer m_items = null;
    /**
     * Loaded for the container's model name; walkItems resolves paths against it and adds submodel
     * option item beans to it.
     */
    private IModelBean m_model = null;
    private String m_modelName = null;
    /**
     * Fetched in parse and used by walkItems to validate nested submodel configurations.
     */
    private IConfigurator m_configurator = null;
    /**
     * Maps the dotted line-item path to its commerce item key, for every visited item that has a
     * key, whatever its quantity.
     */
    private Map m_lineItemMap = new HashMap();
    /**
     * Holds the external input properties gathered from every visited line item, each turned into
     * a state entry with its own path.
     */
    protected List<IStateEntry> m_externalInputProperties = new ArrayList();

    public XmlPickMapper() {
    }

    @Override
    public IModelBean getModel() {
        return m_model;
    }

    @Override
    public ILineItemContainer getItems() {
        return m_items;
    }

    @Override
    public IModelBean parse(String catalogOrgCode, String xml, YTimestamp configurationDate, boolean ignoreCustomerEntitlments) throws ConfiguratorException, InvalidModelPathException {
        // Delegates with skip-validation false, so submodel option items met in this parse have
        // their nested configuration validated.
        return parse(catalogOrgCode, xml, configurationDate, ignoreCustomerEntitlments, false);
    }

    @Override
    public IModelBean parse(String catalogOrgCode, ILineItemContainer items, YTimestamp configurationDate, boolean ignoreCustomerEntitlments) throws ConfiguratorException, InvalidModelPathException {
        // Same delegation as the XML overload: validation is not skipped.
        return parse(catalogOrgCode, items, configurationDate, ignoreCustomerEntitlments, false);
    }

    @Override
    public String getModelName() {
        // Only works after parse has stored m_items, and parse itself relies on this when it loads
        // the model.
        return m_items.getModelName();
    }

    @Override
    public Map getPicks() {
        // Dumps every entry only at verbose level; the map returned is the field itself.
        if (log.isVerboseEnabled()) {
            Iterator i = m_picks.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                Object val = m_picks.get(key);
                log.verbose("XmlPicks- " + key + "=" + val);
            }
        }
        return m_picks;
    }

    @Override
    public Map getUevSels() {
        // Entered values are not kept in a separate map here; they sit in the pick map under "uev"
        // keys.
        return null;
    }

    @Override
    public ArrayList getPunchinPickErrors() {
        // Returns null, not an empty list, when every pick resolved, so callers must test for
        // null.
        if (m_invalidPicks.size() > 0) {
            return m_invalidPicks;
        } else {
            return null;
        }
    }

    private String escapeXML(String value) {
        // Maps null to an empty string so a missing name or value still yields a well-formed
        // attribute.
        if (value == null) {
            return "";
        }
        return XMLUtils.escapeXML(value, true);
    }

    /**
     * Turns the properties returned by submodel validation into a small XML document, which
     * walkItems stores on the item as nested properties. Each entry must be an IPresStateEntry
     * whose property is a ConfigProperty. With null or empty input the result holds only the
     * declaration and an empty properties element.
     */
    protected String buildSubProperties(ArrayList properties, IModelBean model) {
        StringBuffer propsBuffer = new StringBuffer();

        propsBuffer.append("<?xml version='1.0'?>\n");
        propsBuffer.append("<properties>\n");

        if (properties != null) {
            for (int i = 0; i < properties.size(); i++) {
                IPresStateEntry ipse = (IPresStateEntry) properties.get(i);
                ConfigProperty prop = (ConfigProperty) ipse.getProperty();
                // Scope is looked up on the outer model by the bare property name, not by the full
                // path.
                String scope = model.getPropertyScope(prop.getName());
                // Keep only global properties that don't begin with "UI: " or "CONFIG: "
                if (scope.equals("global") && !prop.getName().startsWith("UI: ") && !prop.getName().startsWith("CONFIG: ")) {
                    int type = prop.getType();
                    Object value = prop.getValue();
                    if (value != null) {
                        // Example: path Model.Opt and a property Color with value red and type 0
                        // give an element named Model.Opt.Color with type string and value red.
                        String name = ipse.getPath() + "." + prop.getName();

                        // Names rooted at _parent are dropped, and so is any type code other than
                        // 0, 1, 2, 3 and 6, since it falls through every branch.
                        if (name.startsWith("_parent")) {
                            // skip
                        } else if (type == 1) {
                            propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='numeric' value='").append(escapeXML(value.toString())).append("' />\n");
                        } else if (type == 3) {
                            propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='int' value='").append(escapeXML(value.toString())).append("' />\n");
                        } else if (type == 0) {
                            propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='string' value='").append(escapeXML(value.toString())).append("' />\n");
                        } else if (type == 2) {
                            propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='list' value='").append(escapeXML(value.toString())).append("' />\n");
                        } else if (type == 6) {
                            propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='date' value='").append(escapeXML(value.toString())).append("' />\n");
                        }
                    }
                }
            }
        }

        propsBuffer.append("</properties>\n");

        return propsBuffer.toString();
    }

    @Override
    public Map getCommerceKeyMap() {
        // Returns the live path-to-commerce-key map built during the walk.
        return m_lineItemMap;
    }

    /**
     * Visits one line item and then its descendants, depth first. name is the parent's dotted
     * path, and it is empty for the root. Results go only into the instance collections and into
     * the model. The branch taken depends on the resolved item's type, its submodel name and the
     * line item's value.
     */
    private void walkItems(String name, ILineItem currentItem, String catalogOrgCode, YTimestamp configurationDate, boolean ignoreCustomerEntitlments, boolean bSkipvalidation) throws ConfiguratorException, BadTypeException {
        if (currentItem != null) {
            ArrayList children = null;
            String path = null;

            // Example: parent path Root.Opt and item Color give Root.Opt.Color; the root gets just
            // its own name.
            if (name.length() > 0) {
                path = name + "." + currentItem.getName();
            } else {
                path = currentItem.getName();
            }

            IItemBean ib = null;
            String specialProp = null;
            String subModel = null;
            String commerceKey = null;

            // Recorded before the quantity check, so items with zero quantity or picked by rules
            // still contribute their commerce key.
            if ((commerceKey = currentItem.getCommerceItemKey()) != null) {
                m_lineItemMap.put(path, commerceKey);
            }

            // Only look up items with a positive quantity that were not picked by rules.
            if ((currentItem.getQuantity() > 0) && (!currentItem.getIsRulePicked())) {
                // ib is set only here, so every later branch that needs ib handles only items with
                // quantity above zero that rules did not pick. Any other item only has its
                // children walked.
                try {
                    ib = m_model.getObject(path);
                    if (ib != null) {
                        specialProp = ib.getStringProperty("UI: UEV ATTACH");
                    }
                } catch (ConfiguratorException ce) {
                    // just log the info and continue
                    log.warn(" Controller - punched in with a pick that is no longer valid:" + path);
                }

                // A lookup that returns null and one that throws both leave ib null. Either way
                // the item is reported through getPunchinPickErrors, and its children are still
                // walked.
                if (ib == null) {
                    m_invalidPicks.add(currentItem);
                }
            }

            if (ib != null) {
                // A blank submodel name counts as none, so only a non-blank name enables the
                // submodel branches.
                subModel = ib.getStringProperty("CONFIG: SUBMODEL NAME");
                if (subModel != null && subModel.trim().length() == 0) {
                    subModel = null;
                }
            }

            // Extract any external input properties present on the line item
            extractExternalInputPropertiesFromLineItem(currentItem);

            // ----------------------------
            //     OCB
            // ----------------------------
            if ((ib != null) && (subModel != null) && (ib.getType() == IPresItemBean.OPTION_CLASS)) {
                // For an option class that names a submodel, each child line item becomes a new
                // option item bean under the class. The bean copies the class's submodel settings
                // and is flagged to be ignored in quotes.
                String key = String.valueOf(ib.getId());

                IOptionClassBean ocb = (IOptionClassBean) ib;
                ocb.getChildren();

                ArrayList lineItemList = currentItem.getLineItems();
                int amount = lineItemList.size();
                for (int i = 0; i < amount; i++) {
                    IConfiguredItem configTransfer = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
                    ILineItemContainer container = (ILineItemContainer) OMWrapper.getObject(ILineItemContainer.class);

                    OptionItemBean oib = new OptionItemBean();
                    ILineItem subItem = (ILineItem) lineItemList.get(i);
                    String newItemName = subItem.getName();
                    String newItemDesc = subItem.getDescription();

                    String subModelConfiguration = null;
                    ArrayList subModelItemList = subItem.getLineItems();
                    String subProps = null;
                    String subkey = null;

                    String mName = ocb.getStringProperty("CONFIG: SUBMODEL NAME");

                    oib.setName(newItemName);
                    oib.setDescription(newItemDesc);
                    oib.set("CONFIG: SUBMODEL NAME", mName);
                    oib.set("CONFIG: SUBMODEL RETURN", ocb.getStringProperty("CONFIG: SUBMODEL RETURN"));
                    oib.set("CONFIG: VALIDATE SUBMODEL", ocb.getStringProperty("CONFIG: VALIDATE SUBMODEL"));
                    oib.set("CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN", ocb.getStringProperty("CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN"));
                    oib.set("UI: IGNORE IN QUOTE", "yes");

                    // The child's item id is parsed as an int, so a non-numeric id raises
                    // NumberFormatException out of the walk.
                    m_model.addObject(ocb, oib, Integer.parseInt(subItem.getItemId()));

                    subkey = String.valueOf(oib.getId());

                    // Each new bean's pick is the child line item's own quantity.
                    m_picks.put(subkey, new Integer(subItem.getQuantity()));
                }
                // The item is an option class, so the option-item branches below do not match and
                // the general branch runs next. That branch rewrites this key with the
                // ratio-adjusted quantity and walks the children.
                m_picks.put(key, new Integer(currentItem.getQuantity()));
            } // end OCB check

            // ----------------------------
            //     DropDown, FL, IL (diff. special handling needed)
            // ----------------------------
            if ((ib != null) && (((children = currentItem.getLineItems()) != null) && (ib.getType() == IPresItemBean.OPTION_ITEM)) &&
                    (currentItem.getValue() != null) && (currentItem.getValue().equals("filelist"))) {
                // For a file-list option item, its children are not walked; their values are
                // joined with newlines into the uev entry. Example: child values a and b give a,
                // newline, b. An empty running value is replaced rather than joined, and with no
                // children the entry is null.
                IOptionItemBean oi = (IOptionItemBean) ib;
                String values = null;
                String key = String.valueOf(ib.getId());

                m_picks.put(key, new Integer(currentItem.getQuantity()));

                for (int i = 0; i < children.size(); i++) {
                    ILineItem il = (ILineItem) children.get(i);
                    if ((values != null) && (values.length() != 0)) {
                        values = values + "\n" + il.getValue();
                    } else {
                        values = il.getValue();
                    }
                }

                m_picks.put("uev" + ib.getId(), values);
            } else if ((ib != null) && (((children = currentItem.getLineItems()) != null) && (ib.getType() == IPresItemBean.OPTION_ITEM)) &&
                    (currentItem.getValue() != null) && (currentItem.getValue().equals("notes"))) {
                // A notes option item is handled the same way as the file list: child values are
                // joined into the uev entry and there is no recursion.
                IOptionItemBean oi = (IOptionItemBean) ib;
                String values = null;
                String key = String.valueOf(ib.getId());

                m_picks.put(key, new Integer(currentItem.getQuantity()));

                for (int i = 0; i < children.size(); i++) {
                    ILineItem il = (ILineItem) children.get(i);
                    if ((values != null) && (values.length() != 0)) {
                        values = values + "\n" + il.getValue();
                    } else {
                        values = il.getValue();
                    }
                }

                m_picks.put("uev" + ib.getId(), values);
            } else if ((ib != null) && (((children = currentItem.getLineItems()) != null) && (ib.getType() == IPresItemBean.OPTION_ITEM)) &&
                    (currentItem.getValue() != null) && (currentItem.getValue().equals("fileupload"))) {
                // A file-upload option item gets the same joining of child values, again without
                // walking the children.
                IOptionItemBean oi = (IOptionItemBean) ib;
                String values = null;
                String key = String.valueOf(ib.getId());

                m_picks.put(key, new Integer(currentItem.getQuantity()));

                for (int i = 0; i < children.size(); i++) {
                    ILineItem il = (ILineItem) children.get(i);
                    if ((values != null) && (values.length() != 0)) {
                        values = values + "\n" + il.getValue();
                    } else {
                        values = il.getValue();
                    }
                }

                m_picks.put("uev" + ib.getId(), values);
            } else if ((ib != null) && (((children = currentItem.getLineItems()) != null) && (ib.getType() == IPresItemBean.OPTION_ITEM)) &&
                    (subModel != null) && (subModel.trim().length() > 0)) {
                // Submodel under an option item: build and optionally validate its nested configuration
                String key = String.valueOf(ib.getId());
                // A new serializer and an empty container are fetched from the object manager for
                // each option item that reaches this branch.
                IConfiguredItem configTransfer = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
                ILineItemContainer container = (ILineItemContainer) OMWrapper.getObject(ILineItemContainer.class);
                ArrayList childList = currentItem.getLineItems();
                String subModelConfiguration = null;
                String mName = ib.getStringProperty("CONFIG: SUBMODEL NAME");

                // Validation is only skipped when the item allows it on submodel return
                if (bSkipvalidation) {
                    // A request to skip validation holds only when the item's disable property is
                    // true or yes, in any letter case; otherwise validation runs. The reset is
                    // local to this call, and this branch does not recurse.
                    String disableProp = ib.getStringProperty("CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN");
                    if (!"true".equalsIgnoreCase(disableProp) && !"yes".equalsIgnoreCase(disableProp)) {
                        bSkipvalidation = false;
                    }
                }

                ArrayList props = new ArrayList();
                ArrayList validationLog = new ArrayList();
                String subProps = null;
                // ib is non-null only for quantities above zero, so the divisor is at least one.
                int qtyDivisor = currentItem.getQuantity();

                // With no children, no nested configuration or properties are set on the item, but
                // its pick is still recorded.
                if (childList.size() > 0) {
                    ArrayList subitems = null;
                    container.setModelName(mName);
                    for (int i = 0; i < childList.size(); i++) {
                        ILineItem li = (ILineItem) childList.get(i);
                        // Children are cloned before being added to the submodel container, whose
                        // quantities are divided below.
                        ILineItem clonedLineItem = (ILineItem) li.clone();
                        container.addLineItem(clonedLineItem);
                    }

                    // Quantities of the submodel items are relative to one unit of the parent
                    subitems = container.getAllLineItems();
                    for (int i = 0; i < subitems.size(); i++) {
                        ILineItem li = (ILineItem) subitems.get(i);
                        // This is integer division: a parent quantity of 3 turns child quantities
                        // 6 and 4 into 2 and 1.
                        li.setQuantity(li.getQuantity() / qtyDivisor);
                    }

                    try {
                        // Serialization errors surface as ConfiguratorException.
                        subModelConfiguration = configTransfer.toXML(container, "UTF-8");
                        if (log.isVerboseEnabled()) {
                            log.verbose("XmlPickMapper - Submodel configuration before validation: \n" + subModelConfiguration);
                        }
                    } catch (ConfiguredItemException ex) {
                        throw new ConfiguratorException(ex);
                    }

                    if (!bSkipvalidation) {
                        // Validation fills validationLog and props, and props feeds
                        // buildSubProperties below. When validation is skipped the nested
                        // properties therefore hold no entries.
                        ILineItemContainer validatedContainer = m_configurator.validate(subModelConfiguration, validationLog, props, catalogOrgCode, configurationDate, ignoreCustomerEntitlments);
                        // The validated container is serialized again so the stored nested
                        // configuration is the validated one.
                        configTransfer = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
                        try {
                            subModelConfiguration = configTransfer.toXML(validatedContainer, "UTF-8");
                            if (log.isVerboseEnabled()) {
                                log.verbose("XmlPickMapper - Submodel configuration after validation: \n" + subModelConfiguration);
                            }
                        } catch (ConfiguredItemException ex) {
                            throw new ConfiguratorException(ex);
                        }
                    }

                    // Both the nested configuration and its derived properties are stored on the
                    // outer model's item.
                    ib.setNestedConfiguration(subModelConfiguration);
                    subProps = buildSubProperties(props, m_model);
                    ib.setNestedProperties(subProps);
                }

                // The option item's pick is its unscaled quantity, plus any entered value under
                // the uev key; its children are not walked.
                m_picks.put(key, new Integer(currentItem.getQuantity()));
                if ((currentItem.getValue() != null) && (currentItem.getValue().length() > 0)) {
                    m_picks.put("uev" + ib.getId(), currentItem.getValue());
                }
            } else // ----------------------------
            //   individual part option item || option slot || submodel
            // ----------------------------
            if (ib != null) {
                String key = String.valueOf(ib.getId());
                // This is the general case, reached by every resolved item no earlier branch
                // claimed, option classes included. If either ratio differs from one, the quantity
                // is divided by the ratio and rounded half up: quantity 10 with ratio 4 gives 2.5,
                // recorded as 3.
                double r = ib.getRatio();
                double rr = ib.getRawRatio();
                int qty = currentItem.getQuantity();

                if ((r != 1) || (rr != 1)) {
                    double nqty = Math.round(qty / r);
                    if (log.isVerboseEnabled()) {
                        log.verbose("r=" + r + " rr=" + rr + " qty=" + qty + " nqty=" + nqty);
                    }
                    qty = (int) nqty;
                }

                m_picks.put(key, new Integer(qty));

                // A non-empty entered value is kept under "uev" plus the id.
                if ((currentItem.getValue() != null) && (currentItem.getValue().length() > 0)) {
                    m_picks.put("uev" + ib.getId(), currentItem.getValue());
                }

                // An option class with children but no picked line items is marked as "none"
                {
                    try {
                        IModelBean model = m_model;
                        IItemBean anObj = null;
                        IOptionClassBean optionClass = null;

                        // The item is looked up again by its full name. An option class that has
                        // children in the model, but whose line item carries an empty child list,
                        // gets the id plus "none" key set to -1. A null child list does not
                        // trigger this, and any failure here is rethrown as ConfiguratorException.
                        if ((anObj = model.getObject(ib.getFullName())) != null &&
                                (anObj.getType() == IPresItemBean.OPTION_CLASS)) {

                            optionClass = (IOptionClassBean) anObj;

                            if (optionClass != null &&
                                    (optionClass.getChildren()).size() > 0 &&
                                    ((children = currentItem.getLineItems()) != null) &&
                                    (children.size() == 0)) {

                                m_picks.put("" + ib.getId() + "none", new Integer(-1));
                            }
                        }
                    } catch (Exception e) {
                        throw new ConfiguratorException(e);
                    }
                }

                // recursively walk the child line items
                if ((children = currentItem.getLineItems()) != null) {
                    // Children are walked with this item's path as prefix and the same skip flag.
                    for (int i = 0; i < children.size(); i++) {
                        walkItems(path, (ILineItem) children.get(i), catalogOrgCode, configurationDate, ignoreCustomerEntitlments, bSkipvalidation);
                    }
                }

            } else {
                // recursively walk the sub items

                if ((children = currentItem.getLineItems()) != null) {
                    // Items that are unresolved, picked by rules or of zero quantity record no
                    // pick, but their children are still visited, so deeper picks are found.
                    for (int i = 0; i < children.size(); i++) {
                        walkItems(path, (ILineItem) children.get(i), catalogOrgCode, configurationDate, ignoreCustomerEntitlments, bSkipvalidation);
                    }
                }
            }
        }
    }

    /**
     * Turns each external input property on the line item into a state entry appended to
     * m_externalInputProperties.
     */
    private void extractExternalInputPropertiesFromLineItem(ILineItem aLineItem) {
        // Collect any external input properties present on the line item
        List<IProperty> externalInputPropertiesList = aLineItem.getExternalInputProperties();
        if ((externalInputPropertiesList != null) && (externalInputPropertiesList.size() > 0)) {
            for (IProperty prop : externalInputPropertiesList) {
                IStateEntry se = null;
                // The path defaults to the line item's full name; a dotted
                // property name supplies its own path instead
                String propPath = aLineItem.getFullName();
                String propName = prop.getName();

                // A dot after the first character splits the name at its last dot: A.B.Color gives
                // path A.B and renames the property object to Color. A name starting with a dot
                // keeps its full name and the item's full name as path.
                if (propName.indexOf(".") > 0) {
                    propPath = propName.substring(0, propName.lastIndexOf("."));
                    propName = propName.substring(propName.lastIndexOf(".") + 1);
                    prop.setName(propName);
                }

                se = new ConfigStateEntry(propPath, prop);
                m_externalInputProperties.add(se);
            }
        }
    }

    @Override
    public IModelBean parse(String catalogOrgCode, String xml, YTimestamp configurationDate, boolean ignoreCustomerEntitlments, boolean bSkipvalidation) throws ConfiguratorException, InvalidModelPathException {

        // Parses the XML into a container through the object manager's IConfiguredItem and wraps
        // parse failures; the container overload then does the mapping.
        IConfiguredItem configParser =
                (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
        ILineItemContainer items = null;
        try {
            items = configParser.parse(xml);
        } catch (ConfiguredItemException ex) {
            throw new ConfiguratorException(ex);
        }

        return parse(catalogOrgCode, items, configurationDate, ignoreCustomerEntitlments, bSkipvalidation);
    }

    @Override
    public IModelBean parse(String catalogOrgCode, ILineItemContainer items, YTimestamp configurationDate, boolean ignoreCustomerEntitlments, boolean bSkipvalidation) throws ConfiguratorException, InvalidModelPathException {
        // The container must be stored before getModelName is called below.
        m_items = items;

        // The configurator must also be set before the walk, which uses it to validate submodels.
        m_configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);


        // Build the model object.
        m_model = m_configurator.getModel(catalogOrgCode, getModelName());
        // If no model loads for the catalog org and model name, parsing stops before any item is
        // walked.
        if (m_model == null) {
            throw new InvalidModelPathException();
        }

        // Map the items into the model.
        walkItems("", m_items.getMajorLineItem(), catalogOrgCode, configurationDate, ignoreCustomerEntitlments, bSkipvalidation);

        // The returned model also holds any option item beans added for option class submodels
        // during the walk.
        return m_model;
    }

    @Override
    public List<IStateEntry> getExternalInputProperties() {
        // Returns the live list, whose entries build up across parse calls because the shown code
        // never clears it.
        return m_externalInputProperties;
    }
}
