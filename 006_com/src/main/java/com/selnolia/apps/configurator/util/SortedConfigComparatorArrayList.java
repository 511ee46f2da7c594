/*
 * Orders IBomDifference elements alphabetically by attribute name with String.compareTo, and looks
 * them up by comparing a key's string form against that name.
 */
package com.selnolia.apps.configurator.util;

import com.selnolia.api.appservices.configuredItem.IBomDifference;

public class SortedConfigComparatorArrayList extends SortedArrayList {
    public int keyCompare(Object key, Object arrayElement) {
        // Any object works as a key, since only its toString is compared.
        String configKey = key.toString();
        IBomDifference bomDiff = (IBomDifference) arrayElement;
        String parentKey = bomDiff.getAttributeName();
        return configKey.compareTo(parentKey);
    }

    public int elementCompare(Object left, Object right) {
        IBomDifference cseLeft = (IBomDifference) left;
        IBomDifference cseRight = (IBomDifference) right;
        String leftStr = cseLeft.getAttributeName();
        String rightStr = cseRight.getAttributeName();
        return leftStr.compareTo(rightStr);
    }
}
