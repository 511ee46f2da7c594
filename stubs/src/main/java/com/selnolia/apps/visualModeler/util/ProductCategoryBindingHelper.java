package com.selnolia.apps.visualModeler.util;

/**
 * Stand-in for binding option classes to the host platform's product categories, whose catalog is
 * not here: binding is reported disabled, so nothing is expanded or cleared.
 */
public class ProductCategoryBindingHelper {
    public boolean isBindingEnabled() {
        return false;
    }

    public void expandProductCategoryBindings(Long itemId) {
    }

    public void clearProductCategoryBindings(Long itemId) {
    }
}
