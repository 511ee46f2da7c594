package com.selnolia.api.apps.configurator;

import java.util.List;

/**
 * Adds guiding text to the presentation tab.
 */
public interface ITab extends IPresTab
{
    /**
     * Return a string containing the guiding text specified for this tab
     */
    public String getGuidingText();

    /**
     * Return a boolean value indicating whether
     * the current configuration has any messages with
     * ERROR Button Color that contribute to the PresTab.
     */
    @Override
    public boolean getHasErrorsMessages();

    /**
     * Return a boolean value indicating whether
     * the current configuration has any messages with
     * WARNING Button Color that contribute to the PresTab.
     */
    @Override
    public boolean getHasWarningMessages();

    /**
     * Return a boolean value indicating whether
     * the current configuration has any messages with
     * SUGGESTIONS Button Color that contribute to the PresTab.
     */
    @Override
    public boolean getHasSuggestionsMessages();

    /**
     * Return a string value for the name of this PresTab object
     */
    @Override
    public String getName();

    /**
     * Return a List of control names (as Strings) that are associated
     * with this ITab
     */
    @Override
    public List getControlNames();

}
