/*
 * Orders RuleProxy elements by ascending priority and looks them up by a Long priority key.
 */
package com.selnolia.apps.configurator.util;

import com.selnolia.apps.configurator.modelloader.RuleProxy;

public class SortedRuleArrayList extends SortedArrayList {
    public int keyCompare(Object keyObj, Object arrayElement) {
        Long key = (Long) keyObj;
        RuleProxy rp = (RuleProxy) arrayElement;
        // A null element ranks after any key.
        if (rp == null)
            return -1;
        return (int) (key - rp.getPriority());
    }

    public int elementCompare(Object left, Object right) {
        return (int) (((RuleProxy) left).getPriority() - ((RuleProxy) right).getPriority());
    }
}
