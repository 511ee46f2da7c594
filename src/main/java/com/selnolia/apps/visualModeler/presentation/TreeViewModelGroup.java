package com.selnolia.apps.visualModeler.presentation;

import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.appservices.productService.TreeViewEntity;
import com.selnolia.api.exception.ICCException;
import com.selnolia.apps.visualModeler.util.ModelGroupTree;

import java.util.List;

/**
 * A model group in the modeler's tree view; its children are the groups below it.
 */
public class TreeViewModelGroup implements TreeViewEntity {
    protected IBizModelGroup m_modelGroup;

    /**
     * Leaves the group null. getName, getId and getChildren need a group given through the other
     * constructor.
     */
    public TreeViewModelGroup() {
    }

    public TreeViewModelGroup(IBizModelGroup modelGroup) {
        m_modelGroup = modelGroup;
    }

    public String getName() {
        return m_modelGroup.getName();
    }

    /** The key of the group. */
    public Long getId() {
        return m_modelGroup.getId();
    }

    public List getTopLevelEntities() throws ICCException {
        // The same for every group: read from the shared ModelGroupTree, not from this group.
        return ModelGroupTree.getInstance().getTopLevelEntities();
    }

    public List getChildren() throws ICCException {
        // Looked up by the group's key.
        return ModelGroupTree.getInstance().getChildren(m_modelGroup.getId());
    }
}
