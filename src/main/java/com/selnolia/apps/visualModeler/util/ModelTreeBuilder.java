package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizVersion;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Builds the item tree of a model version for the modeler's tree view.
 */
public class ModelTreeBuilder {
    private static final ModelTreeBuilder s_instance = new ModelTreeBuilder();

    public static ModelTreeBuilder getInstance() {
        return s_instance;
    }

    /** The items of the root item's version by parent key (the root under -1), each in sequence. */
    public Hashtable buildModelTree(Long rootItemKey) throws ICCException {
        IBizItem root = (IBizItem) OMWrapper.getObject(IBizItem.class, rootItemKey);
        // All items of the root item's version are read, not only those below the root.
        IBizVersion version = (IBizVersion) OMWrapper.getObject(IBizVersion.class, root.getVersionId());
        Hashtable tree = new Hashtable();
        // A new table is built on every call; nothing is cached here.
        for (Iterator i = version.getItems().iterator(); i.hasNext();) {
            IBizItem item = (IBizItem) i.next();
            // Parent keys must not be null, since a Hashtable cannot hold a null key; roots use
            // -1.
            Vector children = (Vector) tree.get(item.getParentId());
            if (children == null) {
                children = new Vector();
                tree.put(item.getParentId(), children);
            }
            // Each Vector keeps the order in which getItems returned the items.
            children.add(item);
        }
        return tree;
    }
}
