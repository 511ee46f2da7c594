package com.selnolia.apps.visualModeler.presentation;

import com.selnolia.api.apps.visualModeler.IBizItem;

/**
 * An option item subassembly in the model group tree, shown by its root item, without its items.
 */
public class TreeViewOISANoChildren extends TreeViewModelNoChildren {
    /**
     * Differs from TreeViewModelNoChildren only in its class.
     */
    public TreeViewOISANoChildren(IBizItem item) {
        super(item);
    }
}
