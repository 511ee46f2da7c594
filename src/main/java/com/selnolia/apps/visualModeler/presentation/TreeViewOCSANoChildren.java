package com.selnolia.apps.visualModeler.presentation;

import com.selnolia.api.apps.visualModeler.IBizItem;

/**
 * An option class subassembly in the model group tree, shown by its root item, without its items.
 */
public class TreeViewOCSANoChildren extends TreeViewModelNoChildren {
    /**
     * Differs from TreeViewModelNoChildren only in its class.
     */
    public TreeViewOCSANoChildren(IBizItem item) {
        super(item);
    }
}
