package com.selnolia.bean.simple;

import java.util.ListIterator;

/**
 * Read access to the user list.
 */
public interface IRdLightWeightUserList {
    /**
     * LightWeightUserListBean has no body, so DataListBean supplies this iterator.
     */
    ListIterator getIterator();
}
