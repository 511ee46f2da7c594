package com.selnolia.api.dataservices;

import java.util.ListIterator;

/**
 * A restored list of data beans.
 */
public interface IDataList {
    ListIterator getIterator();

    /**
     * The number of beans in the restored list.
     */
    int getCount();
}
