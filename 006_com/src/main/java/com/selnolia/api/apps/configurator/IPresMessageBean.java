package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IAction;

/**
 * Messages apply to a specific IItemBean and are exposed as objects
 * in their own right. Messages contain both input and output properties,
 * through extending the IAction class.
 */

public interface IPresMessageBean extends IAction
{
    /**
     * The three severities are ordered 0 to 2, from suggestion to error.
     */
    public static final int SUGGESTION_ACTION = 0;

    public static final int WARNING_ACTION = 1;

    public static final int ERROR_ACTION = 2;

    public IItemBean getContributingItem();

    public IItemBean getParentItem();

    public int getType();

    public String getMessage();

    /**
     * Ties in with ERROR_ACTION among the type codes.
     */
    public boolean getIsError();

    public int getMessageId();

    /**
     * @return boolean -- will return true if this message should be shown in the
     * configurator.
     */
    public boolean getShowInConfigurator();
}
