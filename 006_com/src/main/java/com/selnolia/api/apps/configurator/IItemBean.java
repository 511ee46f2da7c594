/*
 * Writable side of a configurator item: adds setters for properties, identity, selection flags,
 * pricing, constraints, dates, nested configuration and rules onto the presentation bean, plus
 * reset and clone.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IRule;

import java.util.ArrayList;
import java.util.List;

public interface IItemBean extends IPresItemBean
{
	/**
	 * The set overloads store a value under key according to its type: string, list, double or
	 * int; setDate takes a boxed Long instead.
	 */
	public void set(String key, String value);
	public void set(String key, IListType value);
	public void set(String key, double value);
	public void set(String key, int i);
	public void setDate(String key, Long value);
	/**
	 * These two overloads take a whole property or a property list rather than a key and value.
	 */
	public void set(IProperty property);
	public void set(IPropertyList addlProperties);
	public void setId(int id);
	public void setItemKey(int i);
	/**
	 * Separate flags record whether the item was picked by a rule and whether its pick was
	 * removed.
	 */
	public void setIsRulePick(boolean b);
	public void setIsPickRemoved(boolean p_isPickRemoved);
	public void setName(String name);
	public void setFullName(String name);
	public void setDescription(String description);
	public void setSku(String sku);
	public void setEntitlement(boolean entitlement);
	public void setPrice(double price);
	public void setPromotion(Object promotion);
	public void setQuantity(int newQty);
	public void setTabLevel(int tabLevel);
	public void setIsViewable(boolean viewable);
	public void setIsConstrained(boolean constrained);
	public void setConstraintTables(ArrayList linkTables);
	public void setConstraintType(int newVal);
	public void setLastModified(long timestamp);
	public void setRatio(double ratio);
	public void setRawRatio(double rawRatio);
	/**
	 * Start and end dates are primitive longs here, unlike the boxed Long that setDate accepts.
	 */
	public void setStartDate(long startDate);
	public void setEndDate(long endDate);
	public void setConstraintMessage(String message);
	public void setNestedConfiguration(String nestedConfiguration);
	public void setNestedProperties(String nestedProperties);
	public void addRule(IRule rule);
	public void addRules(ArrayList rules);
	public void setAuxPrices(List auxPrices);
	public void setTieredPrices(List tieredPrices);
	public void reset();
	/**
	 * clone is redeclared returning Object, so callers must cast the copy back to the bean type.
	 */
	public Object clone();
}
