package com.selnolia.api.apps.visualModeler;

/**
 * A product of the catalog in one unit of measure.
 */
public interface IProductInfoContainer {
    public String getProductName();

    public String getProductDescription();

    /**
     * The unit of measure of this entry; one SKU may have several.
     */
    public String getProductUOM();
}
