package com.selnolia.api.apps.configurator;

import java.util.ArrayList;
import java.util.List;

/**
 * A configurator UI tab grouping controls and their messages.
 */
public interface IPresTab
{

    /**
     * Return an ArrayList of IMessageBean objects that
     * contain messages for this tab
     */
    public ArrayList getMessages();

    /**
     * Return a boolean value indicating whether
     * the current configuration has any messages with
     * ERROR Button Color that contribute to the IUI.
     */
    public boolean getHasErrorsMessages();

    /**
     * Return a boolean value indicating whether
     * the current configuration has any messages with
     * WARNING Button Color that contribute to the IUI.
     */
    public boolean getHasWarningMessages();

    /**
     * Return a boolean value indicating whether
     * the current configuration has any messages with
     * SUGGESTIONS Button Color that contribute to the IUI.
     */
    public boolean getHasSuggestionsMessages();

    /**
     * Return a string value for the name of this IUI tab.
     */
    public String getName();

    /**
     * Return a List of control names (as Strings)
     * that are associated with this IPresTab.
     */
    public List getControlNames();

    /**
     * Return a List of controls values (List of lists)
     * that are associated with this IPresTab.
     */
    public List getControls();

    /**
     * Return a boolean indicating whether the control is a member of the tab
     */
    public boolean isTabMember(String controlName);


}
