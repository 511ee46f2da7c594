package com.selnolia.apps.visualModeler.util;

import com.selnolia.api.apps.visualModeler.IBizItem;
import com.selnolia.api.apps.visualModeler.IBizModel;
import com.selnolia.api.apps.visualModeler.IBizVersion;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Finds models that include themselves through subassembly references (items of type 5 to 7 in
 * the latest versions), which the configurator could not load.
 */
public class CycleDetection {
    /**
     * The cycles reachable from the model, each as the model paths around it ("A -> B -> A"); null
     * when there is none.
     */
    public ArrayList detectCycle(IBizModel model) throws ICCException {
        ArrayList cycles = new ArrayList();
        visit(model, new ArrayList(), new HashSet(), cycles);
        // Null rather than an empty list when there is no cycle.
        return cycles.isEmpty() ? null : cycles;
    }

    private void visit(IBizModel model, ArrayList path, Set done, ArrayList cycles) throws ICCException {
        // The model is already on the current path, so the cycle runs from where it first appears.
        // E.g. path A, B and then A again gives "A -> B -> A".
        int start = path.indexOf(model.getId());
        if (start >= 0) {
            StringBuilder cycle = new StringBuilder();
            for (int i = start; i < path.size(); i++) {
                cycle.append(((IBizModel) OMWrapper.getObject(IBizModel.class, path.get(i))).getPath()).append(" -> ");
            }
            cycles.add(cycle.append(model.getPath()).toString());
            return;
        }
        // Each model is expanded at most once. This ends the recursion, and a cycle is reported
        // only from the first branch that reaches it. A model without a latest version has nothing
        // to follow.
        if (!done.add(model.getId()) || model.getLatestVersion() == null) {
            return;
        }
        path.add(model.getId());
        for (Iterator i = ((IBizVersion) model.getLatestVersion()).getItems().iterator(); i.hasNext();) {
            IBizItem item = (IBizItem) i.next();
            // Only items of type 5 or above that have a subassembly key are followed.
            if (item.getItemType().intValue() >= 5 && item.getSubassemblyId() != null) {
                visit((IBizModel) OMWrapper.getObject(IBizModel.class, item.getSubassemblyId()), path, done, cycles);
            }
        }
        // Taken off the path so later siblings do not see this model as an ancestor.
        path.remove(path.size() - 1);
    }
}
