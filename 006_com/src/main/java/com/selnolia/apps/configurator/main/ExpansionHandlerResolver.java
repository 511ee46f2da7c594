package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.model.ConfigProperty;

public class ExpansionHandlerResolver extends WalkModel
{
	private IState iState;

  public ExpansionHandlerResolver(IModelBean model, IState state)
  {
    super(model);
	  iState = state;
  }

  /**
   * This method is called when exiting an Item.  Stores the item's expanded
   * description as a transient property.
   *
   * @param item The item that is being walked.
   * @return     <BR>0 - Indicating no error in walking
   *             <BR>Non-0 - An error occurred while walking
   */
  public int onItemExit(IItemBean item)
      throws ConfiguratorException
  {
	  // Runs on exit so the description is taken after the item's children are walked, using the
	  // given state.
	  String expandedDecsription = item.getExpandedDescription(iState);
	  ConfigProperty newProp = new ConfigProperty("_expandedDescription", expandedDecsription, 0);
	  // Marked transient so the stored description is treated as derived data, rebuilt on each
	  // walk.
	  newProp.setTransient();
	  item.set(newProp);
    return 0;
  }

}
