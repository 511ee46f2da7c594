package com.selnolia.apps.visualModeler.presentation;

import com.selnolia.api.apps.visualModeler.IBizItem;

/**
 * An option item subassembly offered as the destination of a copy, shown by its root item.
 */
public class TVOISACopyDest extends TVModelCopyDest {
    /**
     * Differs from TVModelCopyDest only in its class.
     */
    public TVOISACopyDest(IBizItem item) {
        super(item);
    }
}
