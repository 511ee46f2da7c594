package com.ibm.configurator.pricing.adapter.impl;

import com.ibm.configurator.pricing.adapter.AdditionalLinePrice;
import com.ibm.configurator.pricing.adapter.PriceItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * Represents a Default Price Item.
 *
 */
public class DefaultPriceItem
        implements PriceItem {

    /**
     * Every field starts null; a getter returning null means the value was never set, not zero.
     */
    private String path = null;
    /**
     * Price is a BigDecimal while every other amount is a Double, so mixing them in arithmetic
     * needs an explicit conversion.
     */
    private BigDecimal price = null;
    private String sku = null;
    private String uom = null;
    /**
     * Quantity is a boxed Double; unboxing it while still null throws NullPointerException.
     */
    private Double quantity = null;
    private Double listPrice = null;
    private Double unitPrice = null;
    private Double extendedPrice = null;
    private Double lineAdjustment = null;
    private Double linePrice = null;
    private Double percentAdjustment = null;
    /**
     * Stays null until set, so callers must check for null before iterating, not only for an empty
     * list.
     */
    private List<AdditionalLinePrice> additionalLinePrices = null;

    /**
     * Get the Path.
     *
     * @return String the Path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Get the Price.
     *
     * @return BigDecimal the Price.
     */
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Get the SKU.
     *
     * @return String the SKU.
     */
    public String getSku() {
        return sku;
    }

    /**
     * Get the UOM.
     *
     * @return String the UOM.
     */
    public String getUom() {
        return uom;
    }

    /**
     * Get the Quantity.
     *
     * @return Double the quantity.
     */
    public Double getQuantity() {
        return quantity;
    }

    /**
     * Get the List Price.
     *
     * @return Double the List Price.
     */
    public Double getListPrice() {
        return listPrice;
    }

    /**
     * Get the Unit Price.
     *
     * @return Double the Unit Price.
     */
    public Double getUnitPrice() {
        return unitPrice;
    }

    /**
     * Get the Extended Price.
     *
     * @return Double the Extended Price.
     */
    public Double getExtendedPrice() {
        return extendedPrice;
    }

    /**
     * Get the Line Adjustment.
     *
     * @return Double the Line Adjustment.
     */
    public Double getLineAdjustment() {
        return lineAdjustment;
    }

    /**
     * Get the Line Price.
     *
     * @return Double the Line Price.
     */
    public Double getLinePrice() {
        return linePrice;
    }

    /**
     * Get the Percent Adjustment.
     *
     * @return Double the Percent Adjustment.
     */
    public Double getPercentAdjustment() {
        return percentAdjustment;
    }

    /**
     * Get the Additional Line Prices.
     *
     * @return List of Additional Line Prices.
     */
    public List<AdditionalLinePrice> getAdditionalLinePrices() {
        // Returns the stored list itself, so changes made by the caller show up in this item.
        return additionalLinePrices;
    }

    /**
     * Set the Path.
     *
     * @param String path.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Set the Price.
     *
     * @param BigDecimal price.
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Set the SKU.
     *
     * @param String sku.
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Set the UOM.
     *
     * @param String uom.
     */
    public void setUom(String uom) {
        this.uom = uom;
    }

    /**
     * Set the Quantity.
     *
     * @param Double quantity.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    /**
     * Set the List Price.
     *
     * @param Double listPrice.
     */
    public void setListPrice(Double listPrice) {
        this.listPrice = listPrice;
    }

    /**
     * Set the Unit Price.
     *
     * @param Double unitPrice.
     */
    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Set the Extended Price.
     *
     * @param Double extendedPrice.
     */
    public void setExtendedPrice(Double extendedPrice) {
        this.extendedPrice = extendedPrice;
    }

    /**
     * Set the Line Adjustment.
     *
     * @param Double lineAdjustment.
     */
    public void setLineAdjustment(Double lineAdjustment) {
        this.lineAdjustment = lineAdjustment;
    }

    /**
     * Set the Line Price.
     *
     * @param Double linePrice.
     */
    public void setLinePrice(Double linePrice) {
        // The line price is stored as given; it is never derived from unit price, quantity or
        // adjustments here.
        this.linePrice = linePrice;
    }

    /**
     * Set the Percent Adjustment.
     *
     * @param Double percentAdjustment.
     */
    public void setPercentAdjustment(Double percentAdjustment) {
        // Stored as passed; no range check is made, so negative values or values above 100 are
        // kept.
        this.percentAdjustment = percentAdjustment;
    }

    /**
     * Set the Additional Line Prices.
     *
     * @param List<AdditionalLinePrice> additionalLinePrices.
     *
     * @see AdditionalLinePrice
     */
    public void setAdditionalLinePrices(List<AdditionalLinePrice> additionalLinePrices) {
        // Keeps the caller's list reference without copying, so later changes to that list by the
        // caller affect this item.
        this.additionalLinePrices = additionalLinePrices;
    }
}
