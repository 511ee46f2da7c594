package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.apps.visualModeler.IProductInfoContainer;
import com.selnolia.api.apps.visualModeler.IProductInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's product catalog, which is not here: it knows no product, so
 * translated items take their product name and description from the item itself.
 */
public class ProductInformation implements IProductInformation {
    public Map getProductInformation(ArrayList skuList) {
        return new HashMap();
    }

    public List<IProductInfoContainer> getMultiUOMProductInformation(String sku) {
        return new ArrayList<IProductInfoContainer>();
    }
}
