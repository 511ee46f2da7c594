package com.selnolia.apps.visualModeler.presentation;

import com.selnolia.api.apps.visualModeler.IBizModelGroup;

/**
 * A model group in the tree that picks a subassembly to attach as a reference, for a parent of the
 * given type.
 */
public class TVMGAttachReference extends TreeViewModelGroup {
    /**
     * Null until setParentType is called; the constructor does not set it.
     */
    protected String parentType;

    public TVMGAttachReference(IBizModelGroup modelGroup) {
        super(modelGroup);
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }
}
