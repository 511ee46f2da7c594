package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;
import com.selnolia.bean.simple.ModelGroupsBean;

import java.util.ArrayList;

/**
 * A model group: a node of the tree of models, with the properties, rules and lists it defines for
 * everything below it. The root model group (parent -1) holds the modeler's own UI properties.
 */
public interface IBizModelGroup extends IBizCmgtElement {
    /**
     * Walks up to the group whose parent is -1.
     */
    public IBizModelGroup getRootModelGroup() throws ICCException;

    public void setModelGroupBean(ModelGroupsBean modelGroupBean);

    public String getName();

    public void setName(String name);

    public String getDescription();

    public void setDescription(String description);

    /**
     * -1 for the root model group.
     */
    public Long getParentId();

    public void setParentId(Long parentId);

    public Long getType();

    public String getPath() throws ICCException;

    public int delete() throws ICCException;

    public IBizModelGroup findModelGroup(String name) throws ICCException;

    public IBizModel findModel(String name) throws ICCException;

    public IPresProperty findProperty(String propName) throws ICCException;

    /**
     * Matches the type as well as the name.
     */
    public IPresProperty findProperty(String propName, String propType) throws ICCException;

    /**
     * Only the properties defined on this group itself.
     */
    public ArrayList getProperties() throws ICCException;

    /**
     * Also includes the properties that groups above define for everything below them.
     */
    public ArrayList getPropertiesInScope() throws ICCException;

    /**
     * True leaves out the root group's UI properties.
     */
    public ArrayList getPropertiesInScope(boolean ignoreUIProps) throws ICCException;

    public ArrayList getPropertiesInScope(ArrayList allProps) throws ICCException;

    public ArrayList getRules() throws ICCException;

    /**
     * Also includes the rules defined above, as getPropertiesInScope does for properties.
     */
    public ArrayList getRulesInScope() throws ICCException;

    public ArrayList getLists() throws ICCException;

    public ArrayList getModelsAndSubassemblies() throws ICCException;
}
