/*
 * Keeps an ordered list of child item beans for container-type items; ModelBean forwards all of
 * its child operations to one instance of this class. The name and selection lookups scan the list
 * from the start and return the first match, or null when nothing matches. Cloning copies each
 * child by its own clone, so the copy shares no children with the original.
 */
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IItemContainerBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Helper class for container-type template items.
 */
public class ItemContainerImplementation implements IItemContainerBean, Serializable {
    @Override
    public ArrayList getChildren() {
        // Returns the live backing list, so changes made through it change this container.
        return items;
    }

    @Override
    public void addChild(IItemBean aChild) {
        items.add(aChild);
    }

    @Override
    public void addChildAt(int position, IItemBean aChild) {
        // Throws IndexOutOfBoundsException unless position is between 0 and the current size.
        items.add(position, aChild);
    }

    @Override
    public boolean removeChild(IItemBean aChild) {
        return items.remove(aChild);
    }

    @Override
    public IItemBean removeChild(int position) {
        return (IItemBean) items.remove(position);
    }

    @Override
    public void setChildren(IItemContainerBean children) {
        // Appends the given children after any existing ones, without clearing first; the loop
        // variable only shadows the field, and addChild still writes to the field list.
        for (Iterator items = children.getIterator(); items.hasNext();) {
            IItemBean item = (IItemBean) items.next();
            addChild(item);
        }
    }

    @Override
    public IItemBean getChild(String name) {
        Iterator items = getIterator();
        IItemBean ret = null;
        while (items.hasNext()) {
            IItemBean item = (IItemBean) items.next();
            if (item.getName().equals(name)) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    @Override
    public IItemBean getSelectedChild() {
        Iterator items = getIterator();
        IItemBean ret = null;
        while (items.hasNext()) {
            IItemBean item = (IItemBean) items.next();
            if (item.getIsSelected()) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    @Override
    public Iterator getIterator() {
        return items.iterator();
    }

    @Override
    public Object clone() {
        // The new container starts empty, so it ends up holding only the cloned children, in the
        // original order.
        ItemContainerImplementation ret = new ItemContainerImplementation();
        Iterator items = getIterator();
        while (items.hasNext()) {
            IItemBean item = (IItemBean) items.next();
            ret.addChild((IItemBean) item.clone()); // we clone the contained
                                                    // items also
        }
        return ret;
    }

    /**
     * Holds IItemBean elements; the initial capacity of 5 is only a sizing hint.
     */
    protected ArrayList items = new ArrayList(5);
}
