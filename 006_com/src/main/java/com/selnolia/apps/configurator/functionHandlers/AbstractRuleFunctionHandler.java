/*
 * Base for rule function handlers: the type code is 0 unless overridden, and every handler reports
 * itself as public.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;

public abstract class AbstractRuleFunctionHandler implements IRuleFunctionHandler {

    public int getType() {
        return 0;
    }
    
    public boolean isPublicHandler() {
        return true;
    }
    
}
