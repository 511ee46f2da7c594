package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.bean.simple.ModelSubGroupBean;
import com.selnolia.bean.simple.ModelSubGroupListBean;
import com.selnolia.dcm.core.SelnoliaRequest;

import java.util.Hashtable;
import java.util.ListIterator;

/**
 * The item trees of the models the modeler shows (ModelTreeBuilder), kept by the key of the
 * model's root item.
 */
public class ModelRepository {
    private static final ModelRepository s_instance = new ModelRepository();

    /**
     * One table for all callers through the singleton; Hashtable synchronizes each single call.
     */
    private final Hashtable m_trees = new Hashtable();

    public static ModelRepository getInstance() {
        return s_instance;
    }

    public void put(Long rootItemKey, Hashtable tree) {
        m_trees.put(rootItemKey, tree);
    }

    public void remove(Long rootItemKey) {
        m_trees.remove(rootItemKey);
    }

    /**
     * Saves the general information of a model from the request (Name, Description, SKU; those
     * present) on its root item and model, and rebuilds its tree.
     */
    public void updateModel(SelnoliaRequest request, Long rootItemKey) throws ICCException {
        IBizItem root = (IBizItem) OMWrapper.getObject(IBizItem.class, rootItemKey);
        IBizModel model = (IBizModel) root.getModel();
        // Only parameters present in the request are saved, and an empty value still counts as
        // present. Name and Description go to both the root item and the model; SKU goes only to
        // the root.
        if (request.getParameter("Name") != null) {
            root.setItemName(request.getParameter("Name"));
            model.setName(request.getParameter("Name"));
        }
        if (request.getParameter("Description") != null) {
            root.setItemDescription(request.getParameter("Description"));
            model.setDescription(request.getParameter("Description"));
        }
        if (request.getParameter("SKU") != null) {
            root.setSKU(request.getParameter("SKU"));
        }
        // Both are updated even when no parameter was present.
        root.update();
        model.update();
        // Rebuilt after the updates so the tree shows the saved values. It replaces any tree kept
        // for the key.
        put(rootItemKey, ModelTreeBuilder.getInstance().buildModelTree(rootItemKey));
    }

    /** The rows of the latest version of each model among the rows (groups have none), by model key. */
    public static Hashtable pruneOldVersions(ModelSubGroupListBean rows) {
        Hashtable latest = new Hashtable();
        for (ListIterator i = rows.getIterator(); i.hasNext();) {
            ModelSubGroupBean row = (ModelSubGroupBean) i.next();
            ModelSubGroupBean kept = (ModelSubGroupBean) latest.get(row.getModelKey());
            // A numbered row replaces one without a number. Among numbered rows the higher one
            // wins, and on equal numbers the first stays. E.g. rows with null, 2 and 1 keep the
            // row with 2.
            if (kept == null || (row.getVersionNo() != null
                    && (kept.getVersionNo() == null || row.getVersionNo().longValue() > kept.getVersionNo().longValue()))) {
                latest.put(row.getModelKey(), row);
            }
        }
        return latest;
    }
}
