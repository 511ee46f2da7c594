package com.selnolia.api.dataservices;

/**
 * A business object of the data services; its bizobj name says which kind it is.
 */
public interface IData {
    /**
     * Names the kind of object, e.g. the element tag XMLHelper reads.
     */
    String getBizobjName();
}
