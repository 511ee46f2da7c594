package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IConfigWebService;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ConfigValue;

import java.util.ArrayList;
import java.util.Properties;

/*
 * 
 *  This function handler represents an acquired property whose values
 *  are fetched from a web service.
 * 
 */ 
public class WebServiceLookup extends AbstractRuleFunctionHandler
{

  private static final String m_name = "wslookup";

  public String getFuncName() {
    return m_name;
  }

  
  public int getType() {
    return 1;
  }

  
  /*
   * Looks up the properties named by the lookup table configuration and passes them to the
   * configured web service. Returns 1 on success, 0 if an argument is missing or of the wrong
   * type, and a negative code for invalid input.
   */
  public IValue handle(IState state, String prop) {
    // Result code returned as a ConfigValue: stays 1 on success, drops to 0 when an argument is
    // missing or of the wrong type, and is set to -1 to -4 by the guards below. An exception
    // sets it to 0.
    int count = 1;
    try {
      if (prop != null) {
        IItemBean ib = (IItemBean) state.getCurrentObject(); // Get an item bean
        if (ib != null) {


          IProperty p = ib.getProperties().get(prop);   // Get the property given the current item and a name
   
          // Only a type 0 property with a non-null value other than "*BLANKS" names a lookup
          // table; anything else yields -2.
          if (p != null  // If the property really exists
              && p.getType() == 0 &&
                p.getValue() != null &&
                !p.getValue().equals("*BLANKS" )) {
                
             String tableName = (String) p.getValue();
         
             // getTable always builds a new helper, so the null check below never sets -1 with the
             // shown helper.
             WebServiceLookupHelper lookupTable = WebServiceLookupHelper.getTable ( tableName );
             
             if (lookupTable != null) {
                ArrayList lookupArguments = lookupTable.getTableLookupArguments();
                ArrayList lookupProperties = new ArrayList();
                
                if (lookupArguments != null) {
                
                  // setup the arguments
                  int i;
                  // Stops at the first argument whose state entry is absent or whose property type
                  // differs from the configured type; count is then 0 and the web service is never
                  // called.
                  for ( i = 0; i < lookupArguments.size() && count > 0; i++) {
                      WebServiceLookupMetaData tlmd = (WebServiceLookupMetaData) lookupArguments.get(i);
                      String propName = tlmd.getPropertyName();
                      IStateEntry  se = state.getStateEntry(propName);
                      if (se != null && se.getProperty() != null && se.getProperty().getType() == tlmd.getType())
                          lookupProperties.add(se.getProperty());
                      else 
                          count = 0;
                  }
                  
                  if (count > 0) {
                  
                     // When we get here we will have a valid list of properties
                     // Now we retrieve the service based on parameters in the lookup:
                     // tableName ==> same tablename in lookup properties.
                     Properties props = lookupTable.getProperties();
                     
                     String className = lookupTable.getWebServiceClassName();
                                       
                     // The class name comes from the lookup properties; if the key is absent or
                     // the object cannot be cast, the handler falls through with no values added
                     // or ends in the catch.
                     IConfigWebService webService = (IConfigWebService) OMWrapper.getObjectByName( className);
                     
                     ArrayList newValues = null;
                     
                     if (webService != null) {
                        // A negative result from initialize skips perform, so no properties are
                        // added but count stays 1.
                        if (webService.initialize(tableName, props, lookupProperties) >= 0)
                           newValues = webService.perform(state, lookupProperties); // This will now have an array 
                                                                                   // of properties to add to set
                                                                                   // any feature state nodes with.
                     }
                     
                     if (newValues != null) {
                        for ( i = 0; i < newValues.size(); i++) {
                          ConfigProperty aProp = (ConfigProperty) newValues.get(i);
                          // Each returned property is added to state under the item's full name,
                          // marked transient and then attached to the item bean, in that order.
                          state.add( ib.getFullName() , aProp , 1);
                          aProp.setTransient();
                          ib.getProperties().addProp(aProp);
                        }
                      }
                  }
                }
             } else {
              count = -1;
             }
         
          } else {
              count = -2; // Missing or invalid property
          }
        } else {
              count = -3; // Invalid item
        }
      } else {
        count = -4; // No property name passed
      }

    } catch (Exception icc) {
          // All failures are swallowed here; the caller sees a count of 0.
          icc.printStackTrace();
          count = 0;
    }
    
    return new ConfigValue(new Double(count), 1);
  }

}
