/*
 * Root bean of a configuration, at once item and container, adding cache key, file size, picks,
 * messages, error and dirty flags, and property usage tracking.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;

public interface IModelBean extends IPresModelBean,IItemBean, IItemContainerBean
{
	public void setCacheKey(String cacheKey);
	public void setFileSize(long fileSize);
	public void setModelName(String modelName);
	/**
	 * Sets a quantity for the named item within the given state, returning an item bean or
	 * throwing ConfiguratorException.
	 */
	public IItemBean setPick(String name, int quantity,IState state) throws ConfiguratorException;
	public void clearMessages();
	public void setMessage(IMessageBean message);
	public int getType();
	/**
	 * These child methods repeat the IItemContainerBean signatures exactly, so one implementation
	 * satisfies both parent interfaces.
	 */
	public void addChild(IItemBean child);
	public void addChildAt(int index,IItemBean child);
	public boolean removeChild(IItemBean child);
	public IItemBean removeChild(int index);
	public void setHasErrors(boolean errors);
	public void setChildren(IItemContainerBean newChildren);
	public void addObject(IOptionClassBean parent,IItemBean item,int newId);
	/**
	 * addPropertyUsage pairs an item with a property name; getPropertyUsage returns a list for a
	 * given name.
	 */
	public void addPropertyUsage(IItemBean item,String propName);
	public ArrayList getPropertyUsage(String propName);
	public void setDirtyFlag();
	public void resetDirtyFlag();
	public void reset();
	public Object clone();
}
