package com.selnolia.api.appservices.productService;

/**
 * A node of a tree view.
 */
public interface TreeViewEntity {
    /**
     * The label the tree shows for this node.
     */
    public String getName();
}
