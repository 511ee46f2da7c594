package com.selnolia.api.appservices.productService;

import com.selnolia.api.exception.ICCException;

/**
 * Stand-in for a product of the host platform's product service, which is not here: the members
 * the modeler's compile page names (BlankWhiteController, which never reaches them). No class
 * serves it.
 */
public interface IBizProduct {
    public void setProductID(String productID);

    public boolean restoreAndReturnBoolean() throws ICCException;
}
