package com.selnolia.api.appservices.configuredItem;

/**
 * One difference between two bills of materials: a line added (0), removed (1) or changed (2).
 */
public interface IBomDifference {
    public String getAttributeName();

    /**
     * 0 added, 1 removed, 2 changed, as plain ints.
     */
    public int getDifferenceType();

    public String getOriginalValue();

    public String getNewValue();
}
