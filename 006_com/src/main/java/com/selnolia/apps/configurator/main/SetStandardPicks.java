package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IControlHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPresOptionClassBean;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.apps.configurator.bean.OptionClassBean;

/**
 * Run through the current model to set any defaults.
 */
public class SetStandardPicks extends WalkModel
{
   private IModelBean          m_model = null;

   public SetStandardPicks(IModelBean model)
   {
      super(model);
      m_model = model;
   }

   public int onOptionClass(IOptionClassBean oc) throws ConfiguratorException
   {
      String controlName = oc.getControlName();
      
      IControlHandler controlHandler = 
         OptionClassControls.getControlHandler(oc.getCatalogOrgCode(), controlName);

      if (controlHandler != null)
         controlHandler.initializeControl(m_model, oc);

      return 0;
   }

    public int onItemEntry(IItemBean item)
    {
       OptionClassBean ocb = null;
       
       // At the top of the model, set the quantity to one.
       if (getModelDepth() <= 1)
       {
          item.setQuantity(1);
       }
       // If the parent is a selected option class with control type 5,
       // set quantity to one.
       else if (getParent().getType() == IPresItemBean.OPTION_CLASS &&
                          getParent().getIsSelected() &&
                         (ocb = (OptionClassBean)getParent()) != null &&
                           ocb.getControlType() == IPresOptionClassBean.ALLPICKED)
       {
          item.setQuantity(1);
       }
       // If this item's parent is a model, then it should be 1 (i.e., plugins to a model)
       else if (getParent().getType() == IPresItemBean.MODEL)
       {
          item.setQuantity(1);
       }
       // everything else defaults to zero.
       else 
       {
          // Everything else starts at 0, which leaves it unpicked until a control handler sets it.
          item.setQuantity(0);
       }
       
       return 0;
    }
}
