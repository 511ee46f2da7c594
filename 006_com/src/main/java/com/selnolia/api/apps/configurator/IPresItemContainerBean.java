package com.selnolia.api.apps.configurator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An IPresItemContainerBean will contain IItemBean objects. This interface
 * is intended for use by IItemBean objects that are NOT leaf objects
 * (Models and OptionClasses).
 */

public interface IPresItemContainerBean extends Serializable
{

    /**
     * For a Model the children are usually OptionClasses but may be OptionItems.
     */
    public ArrayList getChildren();

    /**
     * getChild will return the IItemBean object with the specified name.
     * @return The IItemBean object with the specified name within this
     *			IPresItemContainerBean.
     * @param name	 java.lang.String	The name of the requested IItemBean object.
     */
    public IItemBean getChild(String name);

    /**
     * The getIterator call returns an iterator
     * for the set of children included within this presentation PresItemBean.
     */
    public Iterator getIterator();

    /**
     * getSelectedChild will return the IItemBean object that this
     * container considers selected.
     * @return The "selected" IItemBean.
     */
    public IItemBean getSelectedChild();

}
