/*
 * Serializable holder for one priced configuration path: its path, price, entitlement flag and
 * SKU, optional lists of auxiliary, tiered and additional line prices, and a unit of measure,
 * quantity and line-level price figures. Apart from storage, the auxiliary and tiered setters
 * store null in place of an empty list, and toString sums up the path, entitlement, price and
 * auxiliary prices.
 */
package com.selnolia.apps.configurator.util;

import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PriceItem implements IPriceItem, Serializable
{
	private String m_path;
	private BigDecimal  m_price;
	private boolean m_isEntitled;
	private String m_sku;
	private List m_auxPrices;
	private List m_tieredPrices;
	
	private String m_uom;
	private Double m_quantity;
    /**
     * Line-level figures are boxed Doubles, so null means the value was never set.
     */
    private Double m_list_Price;
    private Double m_unit_Price;
    private Double m_extended_Price;
    private Double m_line_Adjustment;
    private Double m_line_Price;
    private Double m_percent_Adjustment;
    
	/**
	 * Unlike the auxiliary and tiered setters, setAdditionalLinePrices stores the list exactly as
	 * given, whether empty or null.
	 */
	private List<IAdditionalLinePrice> m_additionalLinePrices;
	
	/**
	 * Every reference starts null, and the item starts out entitled.
	 */
	public PriceItem()
	{
		m_path = null;
		m_price = null;
		m_isEntitled = true;
		m_sku = null;
		m_auxPrices = null;
		m_tieredPrices = null;
		m_uom = null;
		m_quantity = null;
		m_list_Price = null;
		m_unit_Price = null;
		m_extended_Price = null;
		m_line_Adjustment = null;
		m_line_Price = null;
		m_percent_Adjustment = null;
		m_additionalLinePrices = null;
        
	}
	
	/**
	 * entitled is unboxed, so it must not be null, and every field not set here stays null.
	 */
	public PriceItem(String path, BigDecimal price, Boolean entitled, String sku)
	{
		m_path = path;
		m_price = price;
		m_isEntitled = entitled.booleanValue();
		m_sku = sku;
	}
	
	public String getPath() {
		return m_path;
	}
	public BigDecimal getPrice() {
		return m_price;
	}
	
	public void setPath(String path)
	{
		m_path=path;
	}
	
	public void setPrice(BigDecimal price)
	{
		m_price=price;
	}
	
	public boolean getIsEntitled() {
		return m_isEntitled;
	}
	public void setIsEntitled(boolean isEntitled)
	{
		m_isEntitled = isEntitled;
	}	
	public String getSKU() {
		return m_sku;
	}
	public void setSKU(String sku)
	{
		m_sku = sku;
	}
	/**
	 * A null or empty list is stored as null, so getAuxillaryPrices returns either null or a
	 * non-empty list.
	 */
	public void setAuxillaryPrices(List prices)
	{
		if (prices != null && prices.size() > 0)
			m_auxPrices = prices;
		else
			m_auxPrices = null;
	}
	public List getAuxillaryPrices()
	{
		return m_auxPrices;
	}
	/**
	 * Same rule as the auxiliary prices: a null or empty list is stored as null.
	 */
	public void setTieredPrices(List prices)
	{
		if (prices != null && prices.size() > 0)
			m_tieredPrices = prices;
		else
			m_tieredPrices = null;
	}
	public List getTieredPrices()
	{
		return m_tieredPrices;
	}
	/**
	 * m_path must not be null here, because StringBuffer rejects a null starting string. Example:
	 * path a/b, entitled, price 10 and auxiliary prices x and y give "a/b entitled=true 10[x,y]".
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer(m_path);
		buf.append(" entitled=").append(m_isEntitled?"true":"false").append(" ").append(m_price);
		if (m_auxPrices != null && m_auxPrices.size() > 0)
		{
			buf.append("[");
			for (int i=0; i < m_auxPrices.size(); i++)
			{
			    Object o = m_auxPrices.get(i);
				// Commas go only between elements, never before the first one.
				if(i>0)
				buf.append(",").append(o);
			    else
			    buf.append(o);
			}
			buf.append("]");
		}
		return buf.toString();
	}

	public String getUOM()
	{
		return m_uom;
	}

	public void setUOM(String uom)
	{
		m_uom = uom;
	}

	public Double getQuantity()
	{
		return m_quantity;
	}

	public void setQuantity(Double quantity)
	{
		m_quantity = quantity;
	}

	public Double getList_Price()
	{
		return m_list_Price;
	}

	public void setList_Price(Double listPrice)
	{
		m_list_Price = listPrice;
	}

	public Double getUnit_Price()
	{
		return m_unit_Price;
	}

	public void setUnit_Price(Double unitPrice)
	{
		m_unit_Price = unitPrice;
	}

	public Double getExtended_Price()
	{
		return m_extended_Price;
	}

	public void setExtended_Price(Double extendedPrice)
	{
		m_extended_Price = extendedPrice;
	}

	public Double getLine_Adjustment()
	{
		return m_line_Adjustment;
	}

	public void setLine_Adjustment(Double lineAdjustment)
	{
		m_line_Adjustment = lineAdjustment;
	}

	public Double getLine_Price()
	{
		return m_line_Price;
	}

	public void setLine_Price(Double linePrice)
	{
		m_line_Price = linePrice;
	}

	public Double getPercent_Adjustment()
	{
		return m_percent_Adjustment;
	}

	public void setPercent_Adjustment(Double percentAdj)
	{
		m_percent_Adjustment = percentAdj;
	}

	public List<IAdditionalLinePrice> getAdditionalLinePrices()
	{
		return m_additionalLinePrices;
	}

	public void setAdditionalLinePrices(List<IAdditionalLinePrice> additionalLinePrices)
	{
		m_additionalLinePrices = additionalLinePrices;
	}
	
}
