package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizItemRule;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.apps.visualModeler.IBizPropValue;
import com.selnolia.api.apps.visualModeler.ICompileContext;
import com.selnolia.api.apps.visualModeler.IPresItem;
import com.selnolia.api.apps.visualModeler.IPresModel;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.NoDataFoundException;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.apps.visualModeler.util.ConflictResolver;
import com.selnolia.apps.visualModeler.util.UtilityFunctions;
import com.selnolia.bean.simple.ItemRuleBean;
import com.selnolia.bean.simple.ItemRuleListBean;
import com.selnolia.bean.simple.ItemsAllBean;
import com.selnolia.bean.simple.ItemsAllListBean;
import com.selnolia.bean.simple.ItemsBean;
import com.selnolia.bean.simple.ItemsListBean;
import com.selnolia.bean.simple.PropertyValueAllBean;
import com.selnolia.bean.simple.PropertyValueAllListBean;
import com.selnolia.bean.simple.PropertyValueBean;
import com.selnolia.bean.simple.PropertyValueListBean;
import com.selnolia.bean.simple.TableRuleListBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * An item of a model version (Items): the root of a model or subassembly, an option class, an
 * option item, or a reference to a subassembly model (types 5 to 7 with its SubassemblyKey).
 * Given a locale, its name and description are read and written in ItemsAll for that locale.
 */
public class BizItem extends BizCmgtElement implements IBizItem {
    /** The configurator's subassembly types of item types 5, 6 and 7. */
    private static final String[] SUBASSEMBLY_TYPES = {"model", "class", "item"};

    protected ItemsBean m_itemBean = new ItemsBean();
    protected String m_localeName;
    protected String m_productUOM;
    protected String m_productName;
    protected String m_productDescription;
    /**
     * "." means the item was reached through no reference. resolveAndGetChildOIsOCsAndMSAs sets
     * this on the children it returns.
     */
    protected String m_idPath = ".";

    public BizItem() {
    }

    public BizItem(Long id) throws ICCException {
        load(id);
    }

    BizItem(ItemsBean bean) {
        m_itemBean = bean;
    }

    public int load(Long id) throws ICCException {
        // A fresh bean replaces the old one, so its fields set earlier are lost. The locale name
        // set beforehand selects the ItemsAll row.
        m_itemBean = new ItemsBean();
        m_itemBean.setItemKey(id);
        m_itemBean.restore(new DataContext(), null);
        if (m_localeName != null) {
            try {
                ItemsAllBean local = localBean();
                local.restore(new DataContext(), null);
                // A null name or description in the locale row keeps the item's own value for that
                // field only.
                m_itemBean.setItemName(local.getItemName() != null ? local.getItemName() : getItemName());
                m_itemBean.setItemDescription(local.getItemDescription() != null ? local.getItemDescription()
                        : m_itemBean.getItemDescription());
            } catch (NoDataFoundException e) {
                // no name in that locale: the item's own stays
            }
        }
        return 0;
    }

    /** Inserts the item, last among its siblings, effective from today when it has no dates. */
    public int create() throws ICCException {
        // The parent key must be set, with -1 for a root. A root gets no sequence number. Any
        // other item gets its parent's current child count, which puts it last: a parent with 3
        // children gives 3.
        if (m_itemBean.getSequenceNumber() == null && getParentId().longValue() != -1) {
            m_itemBean.setSequenceNumber(Long.valueOf(new BizItem(getParentId()).getChildren().size()));
        }
        if (m_itemBean.getStartDate() == null) {
            // Midnight today in the default time zone, so the item is in effect for the whole day.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            m_itemBean.setStartDate(new Timestamp(today.getTimeInMillis()));
        }
        if (m_itemBean.getEndDate() == null) {
            // The far end date leaves the item without an end.
            m_itemBean.setEndDate(Timestamp.valueOf("9999-12-31 00:00:00"));
        }
        return update();
    }

    public int update() throws ICCException {
        m_itemBean.persist(new DataContext());
        // The item row is stored first, so its key is set before the locale row is written with
        // it.
        if (m_localeName != null) {
            ItemsAllBean local = localBean();
            local.setItemName(getItemName());
            local.setItemDescription(m_itemBean.getItemDescription());
            local.persist(new DataContext());
        }
        return 0;
    }

    /** Removes the item and everything below it, with their names, values and rules. */
    public int remove() throws ICCException {
        // Children go first and depth first, so no row is left under a deleted parent. The item's
        // own row is erased last.
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            ((IBizItem) i.next()).remove();
        }
        for (Iterator i = getPropVals().iterator(); i.hasNext();) {
            ((IBizPropValue) i.next()).remove();
        }
        // Rules and locale names hold the item key, so they go before the item row.
        eraseAll(restore(new ItemRuleListBean(), "ItemKey", getId()));
        eraseAll(restore(new ItemsAllListBean(), "ItemKey", getId()));
        m_itemBean.erase();
        m_itemBean.persist(new DataContext());
        return 0;
    }

    private ItemsAllBean localBean() {
        ItemsAllBean local = new ItemsAllBean();
        local.setItemKey(getId());
        local.setLocale(m_localeName);
        return local;
    }

    public int getElementType() {
        return 4;
    }

    public Long getId() {
        return m_itemBean.getItemKey();
    }

    public Long getItemId() {
        return getId();
    }

    public ItemsBean getItemBean() {
        return m_itemBean;
    }

    public void setItemBean(ItemsBean itemBean) {
        m_itemBean = itemBean;
    }

    public void setLocaleName(String localeName) {
        m_localeName = localeName;
    }

    public Long getParentId() {
        return m_itemBean.getParentKey();
    }

    public void setParentId(Long parentId) {
        m_itemBean.setParentKey(parentId);
    }

    public Long getVersionId() {
        return m_itemBean.getVersionKey();
    }

    public void setVersionId(Long versionId) {
        m_itemBean.setVersionKey(versionId);
    }

    public Long getItemType() {
        return m_itemBean.getItemType();
    }

    public void setItemType(Long itemType) {
        m_itemBean.setItemType(itemType);
    }

    public String getItemName() {
        return m_itemBean.getItemName();
    }

    public void setItemName(String name) {
        m_itemBean.setItemName(name);
    }

    public void setItemDescription(String description) {
        m_itemBean.setItemDescription(description);
    }

    public String getSKU() {
        return m_itemBean.getSKU();
    }

    public void setSKU(String sku) {
        m_itemBean.setSKU(sku);
    }

    public Timestamp getStartDate() {
        return m_itemBean.getStartDate();
    }

    public Timestamp getEndDate() {
        return m_itemBean.getEndDate();
    }

    public Long getSubassemblyId() {
        return m_itemBean.getSubassemblyKey();
    }

    public void setSubassemblyId(Long modelId) {
        m_itemBean.setSubassemblyKey(modelId);
    }

    /** The unit of measure given to this object, else that of the item's "UI: PRODUCT UOM" value. */
    public String getProductUOM() throws ICCException {
        if (m_productUOM == null) {
            IBizPropValue pv = getPropValue("UI: PRODUCT UOM");
            return pv == null ? null : pv.getValue();
        }
        return m_productUOM;
    }

    public void setProductUOM(String uom) {
        m_productUOM = uom;
    }

    public String getProductName() {
        return m_productName;
    }

    public void setProductName(String name) {
        m_productName = name;
    }

    public String getProductDescription() {
        return m_productDescription;
    }

    public void setProductDescription(String description) {
        m_productDescription = description;
    }

    /** The model whose version holds this item. */
    public IPresModel getModel() throws ICCException {
        return new BizModel(new BizVersion(getVersionId()).getModelID());
    }

    public IPresItem getRootModelItem() throws ICCException {
        // A parent key of -1 marks the root of a model version.
        return getParentId().longValue() == -1 ? this : new BizVersion(getVersionId()).getRootItem();
    }

    /** The key of the root item of this item's model version: the key its model tree is kept by. */
    public Long getRootModelKey() throws ICCException {
        return getRootModelItem().getId();
    }

    /** The names from the root item down to this one, dot-delimited, as the configurator names items. */
    public String getPath() throws ICCException {
        // One read per level up to the root. For example, root "Car" with child "Engine" gives
        // "Car.Engine".
        return getParentId().longValue() == -1 ? getItemName() : new BizItem(getParentId()).getPath() + "." + getItemName();
    }

    /** The path of the model's group, then this item's path. */
    public String getMGPath() throws ICCException {
        IBizModel model = (IBizModel) getModel();
        // A parent of -1 means the model is in no group, so the path is the item path alone.
        return model.getParentId().longValue() == -1 ? getPath()
                : new BizModelGroupsAndModels(model.getParentId()).getPath() + "." + getPath();
    }

    /** The items directly below this one, in sequence. */
    public ArrayList getChildren() throws ICCException {
        ArrayList ret = new ArrayList();
        Iterator i = restore(new ItemsListBean(), "ParentKey", getId(), "SequenceNumber").iterator();
        while (i.hasNext()) {
            ret.add(new BizItem((ItemsBean) i.next()));
        }
        return ret;
    }

    /**
     * The items a pick chooses among below this option class, reached through the references of
     * idPath (".&lt;key&gt;.&lt;key&gt;.", "." for none): its children, each with that id path;
     * for a reference to an option class subassembly, the children of the subassembly's root,
     * reached through this reference too.
     */
    public ArrayList resolveAndGetChildOIsOCsAndMSAs(String idPath) throws ICCException {
        IBizItem parent = this;
        // For type 6, the children come from the referenced model's root, and this item's key is
        // appended to the id path. An empty idPath counts as ".": idPath "." and key 42 give
        // ".42.".
        if (getItemType().longValue() == 6) {
            parent = (IBizItem) new BizModel(getSubassemblyId()).getRootItem();
            idPath = (idPath.length() == 0 ? "." : idPath) + getId() + ".";
        }
        ArrayList ret = parent.getChildren();
        for (Iterator i = ret.iterator(); i.hasNext();) {
            ((BizItem) i.next()).m_idPath = idPath;
        }
        return ret;
    }

    /** The keys of the references this item was reached through (resolveAndGetChildOIsOCsAndMSAs). */
    public String getIdPath() {
        return m_idPath;
    }

    /** The constraint tables on this item (TableRule beans). */
    public ArrayList getConstraintTables() throws ICCException {
        return restore(new TableRuleListBean(), "ItemKey", getId());
    }

    /** The item rules of this item among the given ones. */
    public ArrayList getItemRules(ArrayList allItemRules) {
        ArrayList ret = new ArrayList();
        for (Iterator i = allItemRules.iterator(); i.hasNext();) {
            IBizItemRule ir = (IBizItemRule) i.next();
            if (getId().equals(ir.getItemId())) {
                ret.add(ir);
            }
        }
        return ret;
    }

    public ArrayList getPropVals() throws ICCException {
        ArrayList ret = new ArrayList();
        for (Iterator i = restore(new PropertyValueListBean(), "ItemKey", getId()).iterator(); i.hasNext();) {
            BizPropValue pv = new BizPropValue();
            pv.setPropertyValueBean((PropertyValueBean) i.next());
            ret.add(pv);
        }
        return ret;
    }

    /** This item's value of the property of that name in scope; null when it has none. */
    public IBizPropValue getPropValue(String propName) throws ICCException {
        IBizProperty p = (IBizProperty) ((IBizModel) getModel()).findProperty(propName);
        // Null when no property of that name is found in the model's scope.
        return p == null ? null : new BizPropValue().findPropValue(getId(), p.getId());
    }

    public ArrayList getPropertiesInScope() throws ICCException {
        return ((IBizModel) getModel()).getPropertiesInScope();
    }

    /**
     * Writes the item for the configurator: an option class as "class", an option item as "item",
     * with its values, rules and children from the compile context; a reference as "subassembly"
     * including the referenced model's file.
     */
    public void toXML(StringBuffer outBuffer, int indent, ICompileContext cc) throws ICCException {
        int type = getItemType().intValue();
        // Types 5 and up are written as references, 3 as a class, and any other type as an item.
        String tag = type >= 5 ? "subassembly" : (type == 3 ? "class" : "item");
        outBuffer.append("\n").append(getIndentation(indent)).append("<").append(tag);
        outBuffer.append(" id=\"").append(getId()).append("\" name=\"").append(escapeXML(getItemName())).append("\"");
        outBuffer.append(" description=\"").append(escapeXML(m_itemBean.getItemDescription())).append("\"");
        // partid is written only for a non-empty SKU, and each date only when it is set.
        if (getSKU() != null && getSKU().length() > 0) {
            outBuffer.append(" partid=\"").append(escapeXML(getSKU())).append("\"");
        }
        if (getStartDate() != null) {
            outBuffer.append(" begindate=\"").append(formatTS(getStartDate())).append("\"");
        }
        if (getEndDate() != null) {
            outBuffer.append(" enddate=\"").append(formatTS(getEndDate())).append("\"");
        }
        if (type >= 5) {
            // The type indexes SUBASSEMBLY_TYPES as type - 5, so only 5 to 7 fit. A reference is
            // self-closing: no values, rules or children follow it.
            outBuffer.append(" type=\"").append(SUBASSEMBLY_TYPES[type - 5]).append("\" include=\"");
            outBuffer.append(escapeXML(new BizModel(getSubassemblyId()).getXMLFilePath())).append("\"/>");
            return;
        }
        outBuffer.append(">");
        // Values, rules and children come from the compile context's lists, filtered by this
        // item's key.
        for (Iterator i = cc.getPropValList().iterator(); i.hasNext();) {
            IBizPropValue pv = (IBizPropValue) i.next();
            if (getId().equals(pv.getItemKey())) {
                pv.toXML(outBuffer, indent + 1);
            }
        }
        ArrayList rules = getItemRules(cc.getItemRuleList());
        for (int i = 0; i < rules.size(); i++) {
            IBizItemRule r = (IBizItemRule) rules.get(i);
            // Rules flagged Y in any case are skipped, together with their checkpoint.
            if (!"Y".equalsIgnoreCase(r.getRule().getDisableFlg())) {
                r.toXML(outBuffer, indent + 1);
                if (r.getCheckPoint() > 0) {
                    // The index is the rule's position among this item's rules, disabled ones
                    // included, so the names stay distinct per item. A rule without a priority
                    // uses 50.
                    emitCheckpointRule(outBuffer, indent + 1, i, r.getRulePriority() == null ? 50 : r.getRulePriority().intValue());
                }
            }
        }
        for (Iterator i = cc.getItemList().iterator(); i.hasNext();) {
            IBizItem child = (IBizItem) i.next();
            if (getId().equals(child.getParentId())) {
                child.toXML(outBuffer, indent + 1, cc);
            }
        }
        outBuffer.append("\n").append(getIndentation(indent)).append("</").append(tag).append(">");
    }

    /**
     * A rule on this item that stops the rules after it (by priority) from firing while the item is
     * not selected.
     */
    public void emitCheckpointRule(StringBuffer outBuffer, int indent, int index, int priority) {
        outBuffer.append("\n").append(getIndentation(indent));
        // The name carries the index and the item key: index 2 on item 17 gives _checkpoint2_17.
        outBuffer.append("<rule name=\"_checkpoint").append(index).append("_").append(getId());
        outBuffer.append("\" trigger=\"true\" firingphase=\"\" classification=\"\" priority=\"").append(priority).append("\">");
        outBuffer.append("<boolop boolop=\"and\"><fragment func1=\"isselected\" prop1=\"\" op=\"=\" func2=\"literal\" prop2=\"0\"");
        outBuffer.append(" nullaction=\"ruletrue\"/></boolop><action><stopaction/></action></rule>");
    }

    /** False when the source is this item or one above it: a copy into itself. */
    public boolean canCopy(Long sourceId) throws ICCException {
        // Walks up to the root, one read per level. The root is the item whose parent is -1.
        for (BizItem item = this; ; item = new BizItem(item.getParentId())) {
            if (item.getId().equals(sourceId)) {
                return false;
            }
            if (item.getParentId().longValue() == -1) {
                return true;
            }
        }
    }

    /** True, with a conflict for the copy page, when a child of this item has the name already. */
    public boolean doNameConflictsExist(IBizItem source, String destName, ArrayList conflicts) throws ICCException {
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            // Names must match exactly, case included. Only the first conflict is recorded.
            if (((IBizItem) i.next()).getItemName().equals(destName)) {
                conflicts.add(new ConflictResolver(source.getId(), String.valueOf(source.getItemType()), getId(),
                        String.valueOf(getItemType()), UtilityFunctions.lookupVMResString("MODEL_GROUP_CHILD_EXISTS"), false));
                return true;
            }
        }
        return false;
    }

    /**
     * Copies this item with everything below it, its values and rules, under the destination as
     * its last child, named destName; the root of an option class or option item subassembly
     * becomes an option class or option item. Values of properties outside the destination model's
     * scope use the property of the same name there, else a copy of the definition in that model.
     */
    public IBizItem embed(IBizItem destination, String destName, Hashtable conflicts) throws ICCException {
        Long id = getId();
        ArrayList items = new ArrayList();
        // items starts with this item's row, and the steps below rely on that.
        collect(id, items);
        BizModel destModel = (BizModel) destination.getModel();
        HashMap propMap = new HashMap();
        ArrayList scope = destModel.getPropertiesInScope();
        // propMap gets one entry per distinct property, so a definition is copied at most once.
        for (Iterator i = restoreIn(new PropertyValueListBean(), "ItemKey", keys(items)).iterator(); i.hasNext();) {
            Long propId = ((PropertyValueBean) i.next()).getPropertyKey();
            if (!propMap.containsKey(propId)) {
                BizProperty p = new BizProperty(propId);
                IBizProperty inScope = (IBizProperty) destModel.findProperty(p.getName());
                propMap.put(propId, scope.contains(p) ? propId : inScope != null ? inScope.getId() : p.copyTo(destModel.getId()).getId());
            }
        }
        // Only the top row's name, sequence and type change. A destination with 4 children gives
        // sequence 4.
        ItemsBean top = (ItemsBean) items.get(0);
        top.setItemName(destName);
        top.setSequenceNumber(Long.valueOf(destination.getChildren().size()));
        long type = getItemType().longValue();
        // Type 1 becomes 3 and type 2 becomes 4; other types stay the same.
        top.setItemType(Long.valueOf(type == 1 ? 3 : (type == 2 ? 4 : type)));
        HashMap itemMap = new HashMap();
        // The rule map is empty, so the copied item rules keep their rule keys.
        copyItems(items, destination.getVersionId(), destination.getId(), itemMap, propMap, new HashMap());
        // The copied ItemsAll rows still hold the old names, so they are renamed after the copy.
        renameLocales((Long) itemMap.get(id), destName);
        return new BizItem((Long) itemMap.get(id));
    }

    /** Gives the item's name in every locale (its ItemsAll rows) the name. */
    static void renameLocales(Long itemKey, String name) throws ICCException {
        for (Iterator i = restore(new ItemsAllListBean(), "ItemKey", itemKey).iterator(); i.hasNext();) {
            ItemsAllBean local = (ItemsAllBean) i.next();
            local.setItemName(name);
            local.persist(new DataContext());
        }
    }

    /** The item's row, then those of the items below it, read afresh. */
    private static void collect(Long id, ArrayList beans) throws ICCException {
        // Depth first, with each parent before its children. If no row has this key, items is
        // empty.
        beans.addAll(restore(new ItemsListBean(), "ItemKey", id));
        for (Iterator i = restore(new ItemsListBean(), "ParentKey", id).iterator(); i.hasNext();) {
            collect(((ItemsBean) i.next()).getItemKey(), beans);
        }
    }

    private static ArrayList keys(ArrayList items) {
        ArrayList ret = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();) {
            ret.add(((ItemsBean) i.next()).getItemKey());
        }
        return ret;
    }

    /**
     * Copies the items (beans of one version) into another version, parents before children; an
     * item whose parent is not among them goes under newParent. Their values and item rules follow,
     * with the properties and rules the maps name (others unchanged). itemMap gets the new keys.
     */
    static void copyItems(ArrayList items, Long versionKey, Long newParent, HashMap itemMap, Map propMap, Map ruleMap)
            throws ICCException {
        // oldKeys is taken before any bean changes, since persisting gives the beans new keys.
        ArrayList oldKeys = keys(items);
        ArrayList left = new ArrayList(items);
        // Repeats passes until every item is placed. An item waits until its parent's new key is
        // in itemMap. Every item must hang, through its parents, from one outside the set, or the
        // passes never finish.
        while (!left.isEmpty()) {
            for (Iterator i = left.iterator(); i.hasNext();) {
                ItemsBean item = (ItemsBean) i.next();
                // A parent outside the set is replaced by newParent. A parent inside the set is
                // replaced by its new key, or null while that parent is not yet placed.
                Long parent = oldKeys.contains(item.getParentKey()) ? (Long) itemMap.get(item.getParentKey()) : newParent;
                if (parent != null) {
                    Long oldKey = item.getItemKey();
                    // Locale rows are read under the old key, before the key is cleared.
                    ArrayList local = restore(new ItemsAllListBean(), "ItemKey", oldKey);
                    // With the key cleared, persist stores a new row, and the bean's new key is
                    // then read into itemMap.
                    item.setItemKey(null);
                    item.setVersionKey(versionKey);
                    item.setParentKey(parent);
                    item.persist(new DataContext());
                    itemMap.put(oldKey, item.getItemKey());
                    for (Iterator j = local.iterator(); j.hasNext();) {
                        ItemsAllBean name = (ItemsAllBean) j.next();
                        name.setItemKey(item.getItemKey());
                        name.persist(new DataContext());
                    }
                    // Removed through the iterator so the pass over left can go on.
                    i.remove();
                }
            }
        }
        // Values are copied only after all items, so itemMap holds every new item key.
        for (Iterator i = restoreIn(new PropertyValueListBean(), "ItemKey", oldKeys).iterator(); i.hasNext();) {
            PropertyValueBean pv = (PropertyValueBean) i.next();
            // Locale values are read before the value's key is cleared.
            ArrayList local = restore(new PropertyValueAllListBean(), "PropertyValueKey", pv.getPropertyValueKey());
            pv.setPropertyValueKey(null);
            pv.setVersionKey(versionKey);
            pv.setItemKey((Long) itemMap.get(pv.getItemKey()));
            pv.setPropertyKey(mapped(propMap, pv.getPropertyKey()));
            pv.persist(new DataContext());
            for (Iterator j = local.iterator(); j.hasNext();) {
                PropertyValueAllBean value = (PropertyValueAllBean) j.next();
                value.setPropertyValueKey(pv.getPropertyValueKey());
                value.persist(new DataContext());
            }
        }
        for (Iterator i = restoreIn(new ItemRuleListBean(), "ItemKey", oldKeys).iterator(); i.hasNext();) {
            ItemRuleBean ir = (ItemRuleBean) i.next();
            ir.setItemRuleKey(null);
            ir.setVersionKey(versionKey);
            ir.setItemKey((Long) itemMap.get(ir.getItemKey()));
            ir.setRuleKey(mapped(ruleMap, ir.getRuleKey()));
            ir.persist(new DataContext());
        }
    }

    private static Long mapped(Map map, Long key) {
        // containsKey rather than a null check, so a key mapped to null yields null.
        return map.containsKey(key) ? (Long) map.get(key) : key;
    }
}
