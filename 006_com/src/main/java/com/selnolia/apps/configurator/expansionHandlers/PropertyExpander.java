/*
 * Expands a property reference into formatted text, using up to four string arguments: property
 * name, default text, picture, and a flag that disables the model lookup. A leading "." or "*."
 * prefix is first resolved against the current item or the model root. A bare name is tried as a
 * state entry on the current item. Otherwise the value comes from the model object's properties,
 * or from a state entry looked up by the full dotted name. The found value is formatted by type
 * code with MessageFormat, and the default text replaces it when nothing is found or formatting
 * throws.
 */
package com.selnolia.apps.configurator.expansionHandlers;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.apps.configurator.main.ConfigState;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.text.MessageFormat;
import java.util.ArrayList;

public class PropertyExpander implements IExpansionHandler {
    private static final YFCLogCategory log = YFCLogCategory.instance(PropertyExpander.class);

	public PropertyExpander() {
	}
	
	public String handle(IState state, ArrayList args) {
        String ret = "";
		if (args.size() > 0) {
            ConfigState configState = (ConfigState)state;
			String propName = (String)args.get(0);
            String defaultString = "";
            String pictureString = null;
            boolean doModelLookup = true;
            IStateEntry se = null;
            IProperty prop = null;
            IItemBean curItem = (IItemBean)state.getCurrentObject();
            
			if (args.size() > 1)
				defaultString = (String)args.get(1);
            if (args.size() > 2) {
                pictureString = (String)args.get(2);
            }
            if (args.size() > 3) {
                String test = (String)args.get(3);
                if (test.equalsIgnoreCase("false")) {
                    doModelLookup = false;
                }
            }
            // ".color" on item "Car.Body" becomes "Car.Body.color"; "*.Body.color" is rebased onto
            // the model's full name; a dotted name stays as given.
            if (propName.startsWith(".")) {
				propName = curItem.getFullName() + propName;
			} else if (propName.startsWith("*.") && (propName.indexOf(".", 2) > 0)) {
				propName = (configState.getModel().getFullName() + propName.substring(1));
			} else if (propName.indexOf('.') > 0) {
            } else {
                se = configState.getStateEntry(curItem.getFullName(), propName);
            }
            
            if (se == null) {
                if (doModelLookup) {
                    int idx = propName.lastIndexOf('.');
                    // A bare name (no dot) reads its properties from the current item's model
                    // object, while "A.B.c" asks model object "A.B" for property "c".
                    String path = (idx >= 0) ? null : curItem.getFullName();
                    String name = propName;
                    if (idx >= 0) {
                        path = propName.substring(0, idx);
                        name = propName.substring(idx+1);
                    }
                    try {
                        IItemBean ib = configState.getModel().getObject(path);
                        if (ib != null) {
                            prop = ib.getProperties().get(name);
                        }
                        
                    } catch (ConfiguratorException ce) {
                        log.error("unknown error", ce);
                    }
                    // If the model has no such property, or the lookup threw and was logged, the
                    // full dotted name is tried as one state entry. Unlike a parent walk, no
                    // enclosing paths are searched.
                    if (prop == null) {
                        se = configState.getStateEntry(propName);
                        if (se != null) prop = se.getProperty();
                    }
                } else {
                    // With model lookup turned off by a "false" fourth argument, only the state
                    // entry under the full name is consulted.
                    se = configState.getStateEntry(propName);
                    if (se != null) prop = se.getProperty();
                }
            } else {
                prop = se.getProperty();
            }
            if (prop != null) {
                try {
                    Object[] v = new Object[1];
                    String fmtString = "{0}";
                    v[0] = prop.getValue();
                    switch (prop.getType()) {
                        case 0:
                            fmtString = "{0}";
                            break;
                        // Type 6 is formatted as a date: a picture such as "yyyy-MM-dd" gives
                        // "{0,date,yyyy-MM-dd}", otherwise the locale's default date style is
                        // used.
                        case 6:
                            if (pictureString != null && pictureString.trim().length() != 0) {
                                fmtString = "{0,date," + pictureString + "}";
                            } else {
                                fmtString = "{0,date}";
                            }
                            break;
                            
                        case 1:
                            if (pictureString != null && pictureString.trim().length() != 0) {
                                fmtString = "{0,number," + pictureString + "}";
                            } else {
                                // With no picture, "#.#" keeps at most one decimal place, so 2.75
                                // is rendered as "2.8".
                                fmtString = "{0,number,#.#}";
                            }
                            break;
                        case 3:
                            if (pictureString != null && pictureString.trim().length() != 0) {
                                fmtString = "{0,number," + pictureString + "}";
                            } else {
                                fmtString = "{0,number,integer}";
                            }
                            break;
                    }
                    ret = MessageFormat.format(fmtString, v);
                } catch (Exception e) {
                    log.error("Parse error formatting a message" + e.toString());
                    if (state.getLog() != null) state.log(e.toString());
                    ret = defaultString;
                }
            } else {
                ret = defaultString;
            }
        }
        return ret;
    }
}
