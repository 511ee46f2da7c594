/*
 * Rule function that resolves an item from a path expression through the model's getObject and
 * returns that item's named property object, or null.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.apps.configurator.main.ConfigState;
import com.pelmevel.yfc.log.YFCLogCategory;

public class PropValHandler extends AbstractRuleFunctionHandler {
    
    private final static String m_name = "propval";
    private static final YFCLogCategory log = YFCLogCategory.instance(PropValHandler.class);
    
    public String getFuncName() {
        return m_name;
    }

    public int getType() {
        return -4;
    }

    /**
     * A bare name reads the current item, and leading pluses climb from it. "*.x.y" starts at the
     * model's name and ".x.y" is relative to the current item. Any other dotted text is a full
     * path split at its last dot.
     */
    public IValue handle(IState state, String propParm) {
        String prop = propParm;
        ConfigState configState = (ConfigState) state;
        IValue ret = null;
        if (prop != null ) {
            
            int index;
            IItemBean ib = null;
            if ( (index=prop.lastIndexOf(".")) < 0 ) {
                /* Index will be < 0 when there is no "." in
                 *  the prop name. If no path is specified
                 *  for the prop then we return the current object.
                 */
                ib = (IItemBean)state.getCurrentObject();
            }
            else {
                // Each leading plus drops one trailing segment of the current item's full name.
                // With current "M.A.B", "++.C.size" leaves "M" and ".C.size"; the last dot splits
                // off size, and ".C" loses its dot, giving item M.C. A plus form needs a dot to
                // get here, so "++size" is read as a plain name on the current item.
                if(prop.startsWith("+")) {
                    String absoluteItemPath = ((IItemBean)state.getCurrentObject()).getFullName();
                    while(prop.startsWith("+")) {
                        int lastSeperator = absoluteItemPath.lastIndexOf(".");
                        absoluteItemPath = absoluteItemPath.substring(0, lastSeperator);
                        prop = prop.substring(1);
                    }
                    int lastSeperator = prop.lastIndexOf(".");
                    String propName = null;
                    if(lastSeperator > -1) {
                        propName = prop.substring(lastSeperator+1);
                        prop = prop.substring(0, lastSeperator).trim();
                        // A leading dot is removed only when more text follows it.
                        if(prop.startsWith(".") && prop.length() > 1) {
                            prop = prop.substring(1);
                        }
                        if(prop.length() > 0) {
                            absoluteItemPath = absoluteItemPath + "." + prop;
                        }
                    }
                    else {
                        propName = prop;
                    }
                    try {
                        // If getObject throws, the error is logged, ib stays null and null is
                        // returned.
                        ib = configState.getModel().getObject(absoluteItemPath);
                        prop = propName;
                    }
                    catch (Exception ex) {
                        log.error("caught exception",ex);
                    }
                }
                else {
                    
                    String path = null;
                    // With model name Model, "*.A.size" becomes "Model.A.size", giving path
                    // "Model.A" and name size; index is recomputed because the text changed.
                    if(prop.startsWith("*.")) {
                        //This is a literal reference to toplevel
                        //Need to replace the '*' with the
                        //name of the model
                        propParm = configState.getModel().getName()+prop.substring(1);
                        index = propParm.lastIndexOf(".");
                    }
                    else if(prop.startsWith(".")) {
                        //This is relative to the current IItemBean
                        IItemBean curObj = (IItemBean)configState.getCurrentObject();
                        // With current item "M.A", ".size" becomes "M.A.size", giving path "M.A"
                        // and name size.
                        propParm = curObj.getFullName()+prop;
                        index = propParm.lastIndexOf(".");
                    }
                    
                    // For other dotted text propParm is unchanged, so the index found at the start
                    // still applies: "M.A.size" gives path "M.A" and name size.
                    path = propParm.substring(0,index);
                    prop = propParm.substring(index+1);
                    try{
                        ib = configState.getModel().getObject(path);
                    }
                    catch (Exception ex) {
                        log.error("caught exception",ex);
                    }
                }
            }
            // The property is read by name from the resolved item's own property map; a missing
            // property gives null.
            if (ib != null) {
                IProperty p	= ib.getProperties().get(prop);
                if ( p != null ) {
                    ret = p;
                }
            }
        }
        return ret;
    }
}
