package com.selnolia.api.apps.configurator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The controls an option class of an omni model may name in "UI: CONTROL": the controls of
 * OptionClassControls for every organization, each stored by its name and recommended for its
 * behavior (single, multiple, entry, expand).
 */
public class OptionClassOmniControls {
    /**
     * The empty organization name selects the controls that every organization shares.
     */
    public static ArrayList getOmniControlNames() {
        return OptionClassControls.getControlNames("");
    }

    /**
     * Values are the same list as the names.
     */
    public static ArrayList getOmniControlValues() {
        return OptionClassControls.getControlNames("");
    }

    /** The behavior each control is recommended for, by control name. */
    public static HashMap getOmniControlRecommendationMap() {
        HashMap ret = new HashMap();
        Iterator names = OptionClassControls.getControlNames("").iterator();
        // Pairs the i-th name with the i-th page, so the two lists must match in order. Fewer
        // names than pages throws NoSuchElementException.
        for (Iterator pages = OptionClassControls.getControlJspPages("").iterator(); pages.hasNext();) {
            ret.put(names.next(), OptionClassControls.getControlBehavior("", (String) pages.next()));
        }
        return ret;
    }
}
