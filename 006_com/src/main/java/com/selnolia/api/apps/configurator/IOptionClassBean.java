/*
 * Option class bean, both item and container, adding control type, override and
 * constrained-selection settings; it redeclares the child, clone and reset methods from its parent
 * interfaces.
 */
package com.selnolia.api.apps.configurator;

public interface IOptionClassBean extends IPresOptionClassBean,IItemBean, IItemContainerBean
{
	public void addChild(IItemBean child);
	public void addChildAt(int index,IItemBean child);
	public boolean removeChild(IItemBean child);
	public IItemBean removeChild(int index);
	public void setChildren(IItemContainerBean newChildren);
	public void setControlType(int controlType);
	public void setIsOverridden(boolean overridden);
	public void setPreventConstrainedSelection(boolean prevent);
	public Object clone();
	public void reset();
}
