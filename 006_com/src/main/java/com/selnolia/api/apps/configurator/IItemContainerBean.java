/*
 * Adds child editing to the container bean: append, insert at an index, remove by reference with a
 * success flag or by index, replace all, and clone.
 */
package com.selnolia.api.apps.configurator;

public interface IItemContainerBean extends IPresItemContainerBean
{
	public void addChild(IItemBean child);
	public void addChildAt(int index,IItemBean child);
	public boolean removeChild(IItemBean child);
	public IItemBean removeChild(int index);
	public void setChildren(IItemContainerBean newChildren);
	public Object clone();
}
