/*
 * A message bean that is also a rules engine action; perform applies it to a state, and setters
 * give its id and visibility.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IAction;
import com.selnolia.api.appservices.rulesEngine.IState;

public interface IMessageBean extends IPresMessageBean, IAction
{
	public void perform(IState state);
	public void setMessageId(int messageId);
	public void setShowInConfigurator(boolean b);
}
