/*
 * Expands a property macro into display text. handle takes up to four arguments: property name,
 * default text, a format picture and a model-lookup flag. It resolves the name against the current
 * item, the model root or the configuration state. It then formats the property value with
 * MessageFormat according to the property's type. When no property is found, or formatting throws,
 * the default text is returned, and no arguments give an empty string.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.text.MessageFormat;
import java.util.ArrayList;

public class PropertyExpander implements IExpansionHandler
{
   private static final YFCLogCategory log =
      YFCLogCategory.instance(PropertyExpander.class);
   
   
   public PropertyExpander()
   {
      super();
   }
   
   /**
    * Arguments are read by position, so a picture can only be given together with a default, and
    * the lookup flag only after both.
    */
   public String handle(IState iState, ArrayList args)
   {
      String ret = "";

      if (args.size() > 0)
      {
         // The cast relies on the state being a ConfigState, which is needed for model and
         // state-entry lookups.
         ConfigState state = (ConfigState)iState;
      
         String propName = (String)args.get(0);
         String defaultString = "";
         String pictureString = null;

         boolean doModelLookup = true;
         
         IStateEntry se = null;
         IProperty prop = null;
         
         IItemBean curItem = (IItemBean)iState.getCurrentObject();
         
         if (args.size() > 1)
         {
            defaultString = (String)args.get(1);
         }
         
         if (args.size() > 2)
         {
            pictureString = (String)args.get(2);
         }
         if (args.size() > 3) 
         {
             String test = (String)args.get(3);
             // Only the text "false", in any case, turns off the model lookup; any other value
             // keeps it on.
             if (test.equalsIgnoreCase("false"))
                 doModelLookup = false;
         }
         // expand path based on location of macro
         // start with period?  Go relative to this node
         //
         if (propName.startsWith("."))
         {
            // A leading period is made relative to the current item, e.g. ".color" under
            // "Model.Frame" becomes "Model.Frame.color".
            propName = curItem.getFullName() + propName;
         }
         // starts with "*." Go to root property
         // in root, not stateentry.
         else if (propName.startsWith("*.") && propName.indexOf(".", 2) > 0)
         {
            // "*." with at least one more period is rooted at the model, e.g. "*.Options.color"
            // becomes the model's full name plus ".Options.color"; "*.color" falls through
            // unchanged.
            propName = state.getModel().getFullName() + propName.substring(1);
         }
         else if (propName.indexOf('.') <= 0)
         {
            // A bare name with no period is first sought as a state entry of the current item.
            se = state.getStateEntry(curItem.getFullName(), propName);
         }
               
         // This is true unless the bare-name lookup above found an entry, so every qualified name
         // comes here too.
         if (se == null)
         {
            if (doModelLookup) 
            {
                // fully qualified name.  Just get prop
                //
                int idx = propName.lastIndexOf('.');             
                // A name without a period is read from the current item; otherwise it is split at
                // the last period, e.g. "Model.Frame.color" gives path "Model.Frame" and name
                // "color".
                String path = curItem.getFullName(); 
                String name = propName;
        
                if (idx >= 0) {
                   path = propName.substring(0, idx);
                   name = propName.substring(idx + 1);
                }
                
                try {
                   IItemBean ib = state.getModel().getObject(path);
                   if (ib != null) {
                      prop = ib.getProperties().get(name);
                   }
                }
                catch(ConfiguratorException ce) {
                   // A failed model lookup is only logged, so the state-entry fallback below still
                   // runs.
                   log.error(ce.toString());
                }
            
                // The model is tried before the state, and the state entry by full name is used
                // only when the model has no such property.
                if (prop == null)
                {
                   se = state.getStateEntry(propName);
                   if (se != null) 
                      prop = se.getProperty();
                }
            } 
            else 
            {
                se = state.getStateEntry(propName);
                if (se != null)
                   prop = se.getProperty();
            }
         }
         else 
         {
            prop = se.getProperty();
         }
         
         if (prop != null)
         {
            try
            {
               Object[] v = new Object[1];
               String fmtString = "{0}";
         
               v[0] = prop.getValue();
               
               // Types 1 and 3 are formatted as numbers and type 6 as a date, while type 0 and any
               // other type print the value as is.
               switch (prop.getType())
               {
                  default:
                  case 0:
                     fmtString = "{0}";
                     break;
                     
                  case 1:
                     if (pictureString != null && pictureString.trim().length() != 0)
                     {
                        // A picture is used as the number pattern, e.g. "0.00" gives
                        // "{0,number,0.00}".
                        fmtString = "{0,number," + pictureString + "}";
                     }
                     else
                     {
                        // Without a picture, one optional decimal is shown, e.g. 3.14159 prints as
                        // "3.1" and 2.0 as "2".
                        fmtString = "{0,number,#.#}";
                     }
                     break;
                     
                  case 3:
                     if (pictureString != null && pictureString.trim().length() != 0)
                     {
                        fmtString = "{0,number," + pictureString + "}";
                     }
                     else
                     {
                        fmtString = "{0,number,integer}";
                     }
                     break;
                     
                  case 6:
                     if (pictureString != null && pictureString.trim().length() != 0)
                     {
                        fmtString = "{0,date," + pictureString + "}";
                     }
                     else
                     {
                        fmtString = "{0,date}";
                     }
                     break;
               }
               
               ret = MessageFormat.format(fmtString, v);
            }
            catch(Exception e)
            {
               log.error("Parse error formatting a message" + e.toString());
               if (iState.getLog() != null)
               {
                  iState.log(e.toString());
               }
               
               // A value that does not fit the chosen format falls back to the default text after
               // the error is logged and, if the state has a log, recorded there too.
               ret = defaultString;
            }
         }
         else
         {
            ret = defaultString;
         } 
      }
      
      return ret;
   }
}
