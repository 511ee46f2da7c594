/*
 * A rules-engine action whose perform leaves the state unchanged and whose getIsError always
 * returns false.
 */
package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.rulesEngine.IAction;
import com.selnolia.api.appservices.rulesEngine.IState;

public class ModelAssignment implements IAction
{
    public ModelAssignment ()
    {
    }

    public void perform (IState aState)
    {
    }

    public boolean getIsError ()
    {
        return false;
    }

}
