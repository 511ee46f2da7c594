package com.selnolia.api.apps.visualModeler;

import java.util.ArrayList;

/**
 * The tabs of a model, looked up by its root item, in their sequence.
 */
public interface IBizModelTabList {
    public int getModelTabCount();

    /**
     * The tabs in their sequence; getModelTabCount gives how many there are.
     */
    public ArrayList getModelTabList();
}
