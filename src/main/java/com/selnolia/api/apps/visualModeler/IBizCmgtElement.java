package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

/**
 * An element of the modeler's tree: a model group (element type 1), a model (2) or an item (4).
 */
public interface IBizCmgtElement {
    public Long getId();

    /**
     * Compare against 1, 2 or 4 before casting to the matching interface.
     */
    public int getElementType();

    public int update() throws ICCException;
}
