package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;

import java.math.BigDecimal;
import java.util.List;

/**
 * An IPriceItem represents a specific item in a specific
 * configuration, for the purposes of obtaining data from
 * a pricing adapter as to entitlement and price information
 * for that value.
 */

public interface IPriceItem
{
    /**
     * getPath will return the path (in the configurator tree)
     * to the specific node for which this entry was originally
     * portioned.
     * @return java.lang.String		The path to the IItemBean object within
     *						the model for which this data is valid.
     */
    public String getPath();
    
    /**
     * Entries are matched to configurator nodes by path, so the path has to stay unique within the
     * cache.
     */
    public void setPath(String path);
    
    /**
     * Price is a BigDecimal while the line-price fields below are Doubles, so moving values
     * between them changes the type.
     */
    public BigDecimal getPrice();

    public void setPrice(BigDecimal price);
    
    public String getUOM();

    public void setUOM(String uom);

    /**
     * The entitlement flag is always set to true when entitlements are ignored.
     */
    public boolean getIsEntitled();

    public void setIsEntitled(boolean isEntitled);

    public String getSKU();

    public void setSKU(String sku);

    public void setAuxillaryPrices(List auxillaryPrices);
    
    public List getAuxillaryPrices();

    public void setTieredPrices(List tieredPrices);
    
    public List getTieredPrices();
    
    public Double getQuantity();
    
    public void setQuantity(Double quantity);
    
    /**
     * These are line-level price breakdowns; the underscores in the names are part of the accessor
     * names.
     */
    Double getList_Price();

    void setList_Price(Double listPrice);

    Double getUnit_Price();

    void setUnit_Price(Double unitPrice);

    Double getExtended_Price();

    void setExtended_Price(Double extendedPrice);

    Double getLine_Adjustment();

    void setLine_Adjustment(Double lineAdjustment);

    Double getLine_Price();

    void setLine_Price(Double linePrice);

    Double getPercent_Adjustment();

    void setPercent_Adjustment(Double percentAdjustment);

    List<IAdditionalLinePrice> getAdditionalLinePrices();

    void setAdditionalLinePrices(List<IAdditionalLinePrice> additionalLinePrices);

}
