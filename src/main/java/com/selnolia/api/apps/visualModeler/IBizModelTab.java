package com.selnolia.api.apps.visualModeler;

import com.selnolia.api.exception.ICCException;

import java.util.ArrayList;

/**
 * A tab of a model's configuration page, with guiding text and the items it shows.
 */
public interface IBizModelTab {
    public String getTabName();

    public String getTabGuidingText();

    /**
     * The items placed on this tab.
     */
    public ArrayList getModelTabsAssignedItems() throws ICCException;
}
