package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.exception.ICCException;

import org.w3c.dom.Element;

/**
 * Stand-in for the host platform's check of a product ID against its catalog, which is not here:
 * it reads the catalog file of ProductInformation. A product ID is valid when the catalog holds an
 * item of that ItemID. An aggregated product is a kit whose parts are fixed: an item with a
 * KitCode whose PrimaryInformation is not IsConfigurable="Y" (a configurable kit, such as a
 * bundle that a model configures, is no aggregated product).
 */
public class ProductIDValidator {
    public static boolean isProductIDValid(String productID) throws ICCException {
        return !ProductInformation.items(productID).isEmpty();
    }

    public static boolean isNotAnAggregatedProduct(String productID) throws ICCException {
        for (Element item : ProductInformation.items(productID)) {
            if (ProductInformation.info(item, "KitCode").length() > 0 && !"Y".equals(ProductInformation.info(item, "IsConfigurable"))) {
                return false;
            }
        }
        return true;
    }
}
