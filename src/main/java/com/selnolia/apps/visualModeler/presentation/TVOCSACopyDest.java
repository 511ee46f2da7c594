package com.selnolia.apps.visualModeler.presentation;

import com.selnolia.api.apps.visualModeler.IBizItem;

/**
 * An option class subassembly offered as the destination of a copy, shown by its root item.
 */
public class TVOCSACopyDest extends TVModelCopyDest {
    /**
     * Differs from TVModelCopyDest only in its class.
     */
    public TVOCSACopyDest(IBizItem item) {
        super(item);
    }
}
