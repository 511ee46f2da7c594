package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The product catalog as the modeler reads it: product name, description and unit of measure by
 * SKU.
 */
public interface IProductInformation {
    /** The products found among the SKUs, as IProductInfoContainer by SKU. */
    public Map getProductInformation(ArrayList skuList) throws ICCException;

    /** A product in each of its units of measure. */
    public List<IProductInfoContainer> getMultiUOMProductInformation(String sku) throws ICCException;
}
