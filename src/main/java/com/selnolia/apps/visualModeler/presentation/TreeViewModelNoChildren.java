package com.selnolia.apps.visualModeler.presentation;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.appservices.productService.TreeViewEntity;

/**
 * A model in the model group tree, shown by its root item, without its items.
 */
public class TreeViewModelNoChildren implements TreeViewEntity {
    protected IBizItem m_item;

    public TreeViewModelNoChildren(IBizItem item) {
        m_item = item;
    }

    /**
     * The model is named after its root item.
     */
    public String getName() {
        return m_item.getItemName();
    }

    /** The key of the root item. */
    public Long getId() {
        return m_item.getId();
    }
}
