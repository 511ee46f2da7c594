/*
 * Wraps a ModelGroupsAndModels row that may be a group (ModelType 0) or a model, and copies
 * subtrees into a group. copyChild hands off to a recursive copy. That copy inserts the new row,
 * copies the properties, rules and lists it defines, and then either recurses into child rows for
 * a deep group copy or copies a model's latest version with its items. Two maps from old to new
 * property and rule ids are shared across the whole recursion, so that copied items can refer to
 * the copied definitions.
 */
package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModelGroupsAndModels;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ConfigVersionBean;
import com.selnolia.bean.simple.ItemsListBean;
import com.selnolia.bean.simple.ModelGroupsAndModelsBean;
import com.selnolia.bean.simple.ModelGroupsAndModelsListBean;
import com.selnolia.bean.simple.ModelsAndSubassembliesBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A model group or a model, whichever the key names; the copy page copies either into a group.
 */
public class BizModelGroupsAndModels extends BizCmgtElement implements IBizModelGroupsAndModels {
    /**
     * The copy recursion assigns child beans straight into this field without a restore.
     */
    protected ModelGroupsAndModelsBean m_bean = new ModelGroupsAndModelsBean();

    public BizModelGroupsAndModels() {
    }

    public BizModelGroupsAndModels(Long id) throws ICCException {
        m_bean.setModelKey(id);
        m_bean.restore(new DataContext(), null);
    }

    public Long getId() {
        return m_bean.getModelKey();
    }

    /** 1 for a model group, 2 for a model. */
    public int getElementType() {
        return isGroup() ? 1 : 2;
    }

    public String getName() {
        return m_bean.getName();
    }

    public Long getParentId() {
        return m_bean.getParentKey();
    }

    public int update() throws ICCException {
        m_bean.persist(new DataContext());
        return 0;
    }

    public String getPath() throws ICCException {
        // Gives the same dotted path as BizModelGroup.getPath, but loads each ancestor as this
        // type, so models work too.
        return getParentId().longValue() == -1 ? getName() : new BizModelGroupsAndModels(getParentId()).getPath() + "." + getName();
    }

    /** False when the source is this group or one above it: a copy into itself. */
    public boolean canCopy(Long sourceId) throws ICCException {
        // Walks upward from this node. It returns false as soon as it meets the source id and true
        // once the top (parent -1) has been checked. For example, if the source is this node's
        // grandparent, the result is false, because the copy would land inside the source's own
        // subtree.
        for (BizModelGroupsAndModels node = this; ; node = new BizModelGroupsAndModels(node.getParentId())) {
            if (node.getId().equals(sourceId)) {
                return false;
            }
            if (node.getParentId().longValue() == -1) {
                return true;
            }
        }
    }

    public boolean doesSpecifiedChildNameExist(String name) throws ICCException {
        // Checks for an exact name among direct children, groups and models alike.
        return !restore(new ModelGroupsAndModelsListBean(),
                QueryHelper.addWhereClause(QueryHelper.newWhereClause("ParentKey", 3, getId()), 0, "Name", 3, name)).isEmpty();
    }

    /**
     * Copies a group (with everything below it when deep) or a model (its latest version) into
     * this group under the given name, with the properties, rules and lists they define.
     */
    public IBizModelGroupsAndModels copyChild(IBizModelGroupsAndModels source, String name, boolean deep, Hashtable conflicts)
            throws ICCException {
        // The maps are new on each call, so nothing from an earlier copy is reused. The result is
        // reloaded from the new key.
        return new BizModelGroupsAndModels(copy((BizModelGroupsAndModels) source, getId(), name, deep, new HashMap(), new HashMap()));
    }

    private boolean isGroup() {
        return m_bean.getModelType().longValue() == 0;
    }

    private static Long copy(BizModelGroupsAndModels source, Long parentId, String name, boolean deep, HashMap propMap,
            HashMap ruleMap) throws ICCException {
        Long id;
        ArrayList props, rules, lists;
        // A group is inserted through BizModelGroup. A model row is written directly and keeps the
        // source's model type.
        if (source.isGroup()) {
            BizModelGroup from = new BizModelGroup(source.getId());
            BizModelGroup to = new BizModelGroup();
            to.setName(name);
            to.setDescription(from.getDescription());
            to.setParentId(parentId);
            to.update();
            // The new key is read back after persisting and becomes the parent of everything
            // copied below.
            id = to.getId();
            props = from.getProperties();
            rules = from.getRules();
            lists = from.getLists();
        } else {
            BizModel from = new BizModel(source.getId());
            ModelsAndSubassembliesBean to = new ModelsAndSubassembliesBean();
            to.setName(name);
            to.setDescription(from.getDescription());
            to.setModelType(from.getType());
            to.setParentKey(parentId);
            to.persist(new DataContext());
            id = to.getModelKey();
            props = from.getProperties();
            rules = from.getRules();
            lists = from.getLists();
        }
        // Old-to-new ids are recorded before any children are copied, so that items lower down can
        // be mapped to properties and rules defined above them. Lists are copied without a
        // mapping.
        for (Iterator i = props.iterator(); i.hasNext();) {
            BizProperty p = (BizProperty) i.next();
            propMap.put(p.getId(), p.copyTo(id).getId());
        }
        for (Iterator i = rules.iterator(); i.hasNext();) {
            BizRule r = (BizRule) i.next();
            ruleMap.put(r.getId(), r.copyTo(id, r.getName()).getId());
        }
        for (Iterator i = lists.iterator(); i.hasNext();) {
            ((BizConfigList) i.next()).copyTo(id);
        }
        if (source.isGroup()) {
            if (deep) {
                // Children keep their own names; only the top copy takes the name the caller
                // passed in.
                Iterator i = restore(new ModelGroupsAndModelsListBean(), "ParentKey", source.getId()).iterator();
                while (i.hasNext()) {
                    BizModelGroupsAndModels child = new BizModelGroupsAndModels();
                    child.m_bean = (ModelGroupsAndModelsBean) i.next();
                    copy(child, id, child.getName(), deep, propMap, ruleMap);
                }
            }
        } else {
            // A model with no latest version is copied with no version and no items. Otherwise the
            // copy gets a single version, numbered 1.
            Long latest = new BizModel(source.getId()).getLatestVersionId();
            if (latest != null) {
                ConfigVersionBean version = new ConfigVersionBean();
                version.setModelKey(id);
                version.setVersionNo(Long.valueOf(1));
                version.persist(new DataContext());
                // The items go into the new version with -1 as the top parent and a fresh item
                // map, while the property and rule maps redirect their references to the copies.
                BizItem.copyItems(restore(new ItemsListBean(), "VersionKey", latest), version.getVersionKey(), Long.valueOf(-1),
                        new HashMap(), propMap, ruleMap);
                // The root item names the model (tree, translated file), so it takes the copy's name.
                IBizItem root = (IBizItem) new BizModel(id).getRootItem();
                root.setItemName(name);
                root.update();
                BizItem.renameLocales(root.getId(), name);
            }
        }
        return id;
    }
}
