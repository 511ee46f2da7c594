package com.selnolia.bean.simple;

import java.util.ListIterator;

/**
 * Access to the functions granted to users.
 */
public interface IAccUserXFunctionList {
    /**
     * This is a raw ListIterator, so callers must cast each element themselves.
     */
    ListIterator getIterator();
}
