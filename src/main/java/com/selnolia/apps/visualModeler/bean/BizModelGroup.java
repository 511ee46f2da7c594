/*
 * Wraps one model group row and walks the group tree through ParentKey links, where -1 marks the
 * top. Children, properties, rules and lists are read from the store again on each call. The
 * *InScope methods first compute the parent's scope by recursion, then merge this group's own
 * entries over it through inScope. getPath follows the same parent chain upward. delete refuses to
 * run while any child row exists, and otherwise removes the group's own properties, rules and
 * lists before the group itself.
 */
package com.selnolia.apps.visualModeler.bean;

import com.selnolia.api.apps.visualModeler.IBizConfigList;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IBizProperty;
import com.selnolia.api.apps.visualModeler.IBizRule;
import com.selnolia.api.apps.visualModeler.IPresProperty;
import com.selnolia.api.dataservices.DataContext;
import com.selnolia.api.dataservices.IDsQuery;
import com.selnolia.api.dataservices.QueryHelper;
import com.selnolia.api.exception.ICCException;
import com.selnolia.apps.visualModeler.util.UtilityFunctions;
import com.selnolia.bean.simple.ConfigListBean;
import com.selnolia.bean.simple.ConfigListListBean;
import com.selnolia.bean.simple.ConfigRuleBean;
import com.selnolia.bean.simple.ConfigRuleListBean;
import com.selnolia.bean.simple.ModelGroupsAndModelsListBean;
import com.selnolia.bean.simple.ModelGroupsBean;
import com.selnolia.bean.simple.ModelGroupsListBean;
import com.selnolia.bean.simple.ModelsAndSubassembliesBean;
import com.selnolia.bean.simple.ModelsAndSubassembliesListBean;
import com.selnolia.bean.simple.PropertyBean;
import com.selnolia.bean.simple.PropertyListBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A model group (a ModelGroupsAndModels row of type 0). Its properties, rules and lists apply to
 * the groups and models below it; one defined lower hides one of the same name above.
 */
public class BizModelGroup extends BizCmgtElement implements IBizModelGroup {
    /** The name the root model group is created with. */
    public static final String ROOT_NAME = "Root";

    /**
     * Starts empty so that a new group can be named and given a parent, and then be inserted by
     * update().
     */
    protected ModelGroupsBean m_bean = new ModelGroupsBean();

    public BizModelGroup() {
    }

    /**
     * Sets only the key, then restores the rest of the row into the bean.
     */
    public BizModelGroup(Long id) throws ICCException {
        m_bean.setModelKey(id);
        m_bean.restore(new DataContext(), null);
    }

    /** The top of the tree (parent -1), created when there is none yet. */
    public IBizModelGroup getRootModelGroup() throws ICCException {
        // Only the first row with parent -1 is used. When there is none, a root named ROOT_NAME is
        // inserted, so the first call on an empty store creates the root and later calls find it.
        ArrayList roots = restore(new ModelGroupsListBean(), "ParentKey", Long.valueOf(-1));
        BizModelGroup root = new BizModelGroup();
        if (roots.isEmpty()) {
            root.setName(ROOT_NAME);
            root.setDescription(ROOT_NAME);
            root.setParentId(Long.valueOf(-1));
            root.update();
        } else {
            root.setModelGroupBean((ModelGroupsBean) roots.get(0));
        }
        return root;
    }

    public void setModelGroupBean(ModelGroupsBean bean) {
        m_bean = bean;
    }

    /**
     * 1 is the same code that BizModelGroupsAndModels.getElementType returns for a group.
     */
    public int getElementType() {
        return 1;
    }

    public Long getId() {
        return m_bean.getModelKey();
    }

    public String getName() {
        return m_bean.getName();
    }

    public void setName(String name) {
        m_bean.setName(name);
    }

    public String getDescription() {
        return m_bean.getDescription();
    }

    public void setDescription(String description) {
        m_bean.setDescription(description);
    }

    public Long getParentId() {
        return m_bean.getParentKey();
    }

    public void setParentId(Long parentId) {
        m_bean.setParentKey(parentId);
    }

    /**
     * BizModelGroupsAndModels treats ModelType 0 as a group, which is the type this wrapper stands
     * for.
     */
    public Long getType() {
        return m_bean.getModelType();
    }

    /** Inserts the group when it is new. */
    public int update() throws ICCException {
        // Always returns 0. The copy code reads getId() right after this call, so the new key must
        // be on the bean by then.
        m_bean.persist(new DataContext());
        return 0;
    }

    /** The names from the root group down to this one, dot-delimited. */
    public String getPath() throws ICCException {
        // Builds one BizModelGroup per ancestor. For example, top "Root", child "Cars" and
        // grandchild "Sedans" give "Root.Cars.Sedans".
        return getParentId().longValue() == -1 ? getName() : new BizModelGroup(getParentId()).getPath() + "." + getName();
    }

    /** Deletes the group with its properties, rules and lists; -1 while it has children. */
    public int delete() throws ICCException {
        // Any row under this key, whether a group or a model, blocks the delete, so a subtree has
        // to be emptied from the bottom up.
        if (!restore(new ModelGroupsAndModelsListBean(), "ParentKey", getId()).isEmpty()) {
            return -1;
        }
        for (Iterator i = getProperties().iterator(); i.hasNext();) {
            ((IBizProperty) i.next()).remove();
        }
        for (Iterator i = getRules().iterator(); i.hasNext();) {
            ((IBizRule) i.next()).remove();
        }
        for (Iterator i = getLists().iterator(); i.hasNext();) {
            ((IBizConfigList) i.next()).remove();
        }
        // The same erase-then-persist pair that BizPropValue.remove uses to delete its row.
        m_bean.erase();
        m_bean.persist(new DataContext());
        return 0;
    }

    public IBizModelGroup findModelGroup(String name) throws ICCException {
        // Matches on both ParentKey and exact Name, so only direct children are found, never
        // deeper groups. When several rows match, the first one is returned.
        IDsQuery query = QueryHelper.addWhereClause(QueryHelper.newWhereClause("ParentKey", 3, getId()), 0, "Name", 3, name);
        ArrayList groups = restore(new ModelGroupsListBean(), query);
        if (groups.isEmpty()) {
            return null;
        }
        BizModelGroup group = new BizModelGroup();
        group.setModelGroupBean((ModelGroupsBean) groups.get(0));
        return group;
    }

    public IBizModel findModel(String name) throws ICCException {
        // A linear scan of the direct children, which are sorted by name. The comparison is
        // case-sensitive and the first equal name wins.
        Iterator i = getModelsAndSubassemblies().iterator();
        while (i.hasNext()) {
            IBizModel model = (IBizModel) i.next();
            if (model.getName().equals(name)) {
                return model;
            }
        }
        return null;
    }

    /** The models and option class and option item subassemblies in this group, by name. */
    public ArrayList getModelsAndSubassemblies() throws ICCException {
        // Keeps only rows of ModelType 1, 2 or 3, which leaves out type-0 groups; "Name" sets the
        // order.
        IDsQuery query = QueryHelper.addWhereClause(QueryHelper.newWhereClause("ParentKey", 3, getId()), 0, "ModelType", 3,
                Arrays.asList(Long.valueOf(1), Long.valueOf(2), Long.valueOf(3)));
        ArrayList ret = new ArrayList();
        for (Iterator i = restore(new ModelsAndSubassembliesListBean(), query, "Name").iterator(); i.hasNext();) {
            BizModel model = new BizModel();
            model.setModelBean((ModelsAndSubassembliesBean) i.next());
            ret.add(model);
        }
        return ret;
    }

    public IPresProperty findProperty(String propName) throws ICCException {
        return findProperty(propName, null);
    }

    /** The property in scope with that name; null when there is none or (given a type) it has another. */
    public IPresProperty findProperty(String propName, String propType) throws ICCException {
        // Because a lower definition hides a higher one of the same name, the first name match in
        // scope is the nearest definition. If its type differs, the method returns null and does
        // not look further up the tree. The type comparison ignores case.
        for (Iterator i = getPropertiesInScope().iterator(); i.hasNext();) {
            IPresProperty p = (IPresProperty) i.next();
            if (p.getName().equals(propName)) {
                return propType == null || propType.equalsIgnoreCase(p.getPropertyTypeAsString()) ? p : null;
            }
        }
        return null;
    }

    public ArrayList getProperties() throws ICCException {
        ArrayList ret = new ArrayList();
        // Only this group's own properties, ordered by Name; inherited ones come from
        // getPropertiesInScope.
        for (Iterator i = restore(new PropertyListBean(), "ParentKey", getId(), "Name").iterator(); i.hasNext();) {
            BizProperty p = new BizProperty();
            p.setPropertyBean((PropertyBean) i.next());
            ret.add(p);
        }
        return ret;
    }

    public ArrayList getPropertiesInScope() throws ICCException {
        return getPropertiesInScope(false);
    }

    /** Read afresh on each call: the display property pages find the properties they have just created. */
    public ArrayList getPropertiesInScope(boolean ignoreUIProps) throws ICCException {
        // The parent's scope is built first, with the same flag, and is null at the top, so UI
        // properties are dropped at every level. Example: this group defines Color, and its parent
        // defines Color and Size; the result is this group's Color plus the parent's Size.
        return inScope(getProperties(), getParentId().longValue() == -1 ? null
                : new BizModelGroup(getParentId()).getPropertiesInScope(ignoreUIProps), ignoreUIProps);
    }

    /** The properties in scope among the given ones (all the properties there are). */
    public ArrayList getPropertiesInScope(ArrayList allProps) throws ICCException {
        // Filters the given list down to this group's entries by ParentId and passes the same list
        // upward, so no property rows are read here. Each level still loads its parent group row.
        ArrayList own = new ArrayList();
        for (Iterator i = allProps.iterator(); i.hasNext();) {
            IBizProperty p = (IBizProperty) i.next();
            if (getId().equals(p.getParentId())) {
                own.add(p);
            }
        }
        // This variant never filters out UI properties.
        return inScope(own, getParentId().longValue() == -1 ? null : new BizModelGroup(getParentId()).getPropertiesInScope(allProps), false);
    }

    public ArrayList getRules() throws ICCException {
        ArrayList ret = new ArrayList();
        for (Iterator i = restore(new ConfigRuleListBean(), "ParentKey", getId(), "Name").iterator(); i.hasNext();) {
            BizRule r = new BizRule();
            r.setConfigRuleBean((ConfigRuleBean) i.next());
            ret.add(r);
        }
        return ret;
    }

    public ArrayList getRulesInScope() throws ICCException {
        // Rules merge the same way as properties, so a rule here hides a rule of the same name
        // higher up.
        return inScope(getRules(), getParentId().longValue() == -1 ? null : new BizModelGroup(getParentId()).getRulesInScope(), false);
    }

    public ArrayList getLists() throws ICCException {
        ArrayList ret = new ArrayList();
        for (Iterator i = restore(new ConfigListListBean(), "ParentKey", getId(), "Name").iterator(); i.hasNext();) {
            BizConfigList l = new BizConfigList();
            l.setListBean((ConfigListBean) i.next());
            ret.add(l);
        }
        return ret;
    }

    /** The own definitions, then those of the parent's scope whose names they don't hide, by name. */
    static ArrayList inScope(ArrayList own, ArrayList parents, boolean ignoreUIProps) {
        ArrayList ret = new ArrayList();
        HashSet names = new HashSet();
        for (Iterator i = own.iterator(); i.hasNext();) {
            Object o = i.next();
            // A skipped UI property records no name, so it hides nothing in the parent list.
            if (!ignoreUIProps || !UtilityFunctions.isUIProperty(name(o))) {
                ret.add(o);
                names.add(name(o));
            }
        }
        // parents is null for the top group, which then has only its own entries.
        for (Iterator i = parents == null ? Collections.emptyIterator() : parents.iterator(); i.hasNext();) {
            Object o = i.next();
            if (!names.contains(name(o))) {
                ret.add(o);
            }
        }
        // List.sort is stable, and the hiding check uses exact names. So "color" here and "Color"
        // above both appear, with this group's entry first.
        ret.sort(Comparator.comparing(BizModelGroup::name, String.CASE_INSENSITIVE_ORDER));
        return ret;
    }

    private static String name(Object o) {
        // Anything that is not an IPresProperty is cast to IBizRule, so only properties and rules
        // may be passed to inScope.
        return o instanceof IPresProperty ? ((IPresProperty) o).getName() : ((IBizRule) o).getName();
    }
}
