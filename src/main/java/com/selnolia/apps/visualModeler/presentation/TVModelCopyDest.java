package com.selnolia.apps.visualModeler.presentation;

import com.selnolia.api.apps.visualModeler.IBizItem;

/**
 * A model offered as the destination of a copy of the given source type, shown by its root item.
 */
public class TVModelCopyDest extends TreeViewModelNoChildren {
    /**
     * Null until setSourceType is called; the constructor does not set it.
     */
    protected String sourceType;

    public TVModelCopyDest(IBizItem item) {
        super(item);
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
