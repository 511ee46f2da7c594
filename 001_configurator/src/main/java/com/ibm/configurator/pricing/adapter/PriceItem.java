package com.ibm.configurator.pricing.adapter;

import java.math.BigDecimal;
import java.util.List;

/**
 * PriceItem interface instances are used to obtain or manage
 * the pricing information. New implementations of this
 * interface can be added to extend or change the default behavior.
 *  
 * @see PricingAdapter
 *
 */
public interface PriceItem {

    /**
     * Get the Path.
     *
     * @return String the Path.
     */
    public String getPath();

    /**
     * Get the Price.
     *
     * @return BigDecimal the Price.
     */
    public BigDecimal getPrice();

    /**
     * Get the SKU.
     *
     * @return String the SKU.
     */
    public String getSku();

    /**
     * Get the UOM.
     *
     * @return String the UOM.
     */
    public String getUom();

    /**
     * Get the Quantity.
     *
     * @return Double the quantity.
     */
    public Double getQuantity();

    /**
     * Get the List Price.
     *
     * @return Double the List Price.
     */
    public Double getListPrice();

    /**
     * Get the Unit Price.
     *
     * @return Double the Unit Price.
     */
    public Double getUnitPrice();

    /**
     * Get the Extended Price.
     *
     * @return Double the Extended Price.
     */
    public Double getExtendedPrice();

    /**
     * Get the Line Adjustment.
     *
     * @return Double the Line Adjustment.
     */
    public Double getLineAdjustment();

    /**
     * Get the Line Price.
     *
     * @return Double the Line Price.
     */
    public Double getLinePrice();

    /**
     * Get the Percent Adjustment.
     *
     * @return Double the Percent Adjustment.
     */
    public Double getPercentAdjustment();

    /**
     * Get the Additional Line Prices.
     *
     * @return List of Additional Line Prices.
     *
     * @see AdditionalLinePrice
     */
    public List<AdditionalLinePrice> getAdditionalLinePrices();


    /**
     * Set the Path.
     *
     * @param String path.
     */
    public void setPath(String path);

    /**
     * Set the Price.
     *
     * @param BigDecimal price.
     */
    public void setPrice(BigDecimal price);

    /**
     * Set the SKU.
     *
     * @param String sku.
     */
    public void setSku(String sku);

    /**
     * Set the UOM.
     *
     * @param String uom.
     */
    public void setUom(String uom);

    /**
     * Set the Quantity.
     *
     * @param Double quantity.
     */
    public void setQuantity(Double quantity);

    /**
     * Set the List Price.
     *
     * @param Double listPrice.
     */
    public void setListPrice(Double listPrice);

    /**
     * Set the Unit Price.
     *
     * @param Double unitPrice.
     */
    public void setUnitPrice(Double unitPrice);

    /**
     * Set the Extended Price.
     *
     * @param Double extendedPrice.
     */
    public void setExtendedPrice(Double extendedPrice);

    /**
     * Set the Line Adjustment.
     *
     * @param Double lineAdjustment.
     */
    public void setLineAdjustment(Double lineAdjustment);

    /**
     * Set the Line Price.
     *
     * @param Double linePrice.
     */
    public void setLinePrice(Double linePrice);

    /**
     * Set the Percent Adjustment.
     *
     * @param Double percentAdjustment.
     */
    public void setPercentAdjustment(Double percentAdjustment);

    /**
     * Set the Additional Line Prices.
     *
     * @param List<AdditionalLinePrice> additionalLinePrices.
     *
     * @see AdditionalLinePrice
     */
    public void setAdditionalLinePrices(List<AdditionalLinePrice> additionalLinePrices);
}
