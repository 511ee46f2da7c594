package com.selnolia.bean.simple;

import java.util.ListIterator;

/**
 * Read access to the list of locales.
 */
public interface IRdLocaleNameDataList {
    /**
     * LocaleNameDataListBean has no body, so DataListBean supplies this untyped iterator.
     */
    ListIterator getIterator();
}
