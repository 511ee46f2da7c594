/*
 * Contract for a walker that traverses a tree of item beans, gathering bill-of-materials line
 * items and returning them as XML or as a line-item container.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.configuredItem.ILineItemContainer;

public interface IBuildBomMessage
{
	public void setSmallBom(boolean value);
	public int doWalk() throws ConfiguratorException;
	public int onStartTraversal(IItemBean item) throws ConfiguratorException;
	public void onFinishTraversal();
	/**
	 * depth and childrenCount give each line's place in the walked tree, alongside the item's sku,
	 * quantity, price, keys and pick flags.
	 */
	public void addLineItem(int depth,
							String sku,
							String uom,
							String name,	
							String description,	
							int qty,	
							double price,	
							int itemKey,	
							String value,	
							int itemId,	
							String visible,	
							String rulePicked,	
							int childrenCount) throws ConfiguratorException;
	public int onItemEntry(IItemBean item) throws ConfiguratorException;
	public int onItemExit(IItemBean item);
	public String getXmlMessage() throws ConfiguratorException;
	public ILineItemContainer getLineItems() throws ConfiguratorException;
}
