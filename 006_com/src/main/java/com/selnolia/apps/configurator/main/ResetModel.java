/*
 * Walks a model and asks each option class's control handler, found by catalog organization code
 * and control name, to reset that control. Option classes whose control has no registered handler
 * are left unchanged.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IControlHandler;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.apps.configurator.WalkModel;

public class ResetModel extends WalkModel
{
   private IModelBean m_model = null;
   
   public ResetModel(IModelBean model)
   {
      super(model);
      m_model = model;  
   }
   
   public int onOptionClass(IOptionClassBean oc) throws ConfiguratorException
   {
      IControlHandler controlHandler = 
         OptionClassControls.getControlHandler(oc.getCatalogOrgCode(), oc.getControlName());

      if (controlHandler != null)
         controlHandler.resetControl(m_model, oc);

      return 0;
   }
}
