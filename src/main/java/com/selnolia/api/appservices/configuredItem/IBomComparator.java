package com.selnolia.api.appservices.configuredItem;

import java.util.List;

/**
 * Compares two bills of materials.
 */
public interface IBomComparator {
    /** The list of IBomDifference, empty when both are alike. */
    public List compare();
}
