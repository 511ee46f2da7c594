package com.selnolia.apps.visualModeler.util;

/**
 * Stand-in for the host platform's check of a product ID against its catalog, which is not here:
 * every ID names a product, and none is an aggregated one, so a model's general information is
 * saved with the SKU given.
 */
public class ProductIDValidator {
    public static boolean isProductIDValid(String productID) {
        return true;
    }

    public static boolean isNotAnAggregatedProduct(String productID) {
        return true;
    }
}
