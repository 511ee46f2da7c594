package com.selnolia.api.appservices.rulesEngine;

import com.selnolia.apps.configurator.model.ConfigValue;

/**
 * A typed value that a rule function returns.
 */
public class RuleEngineValue extends ConfigValue {
    /**
     * type is an IValue type code, e.g. 1 numeric.
     */
    public RuleEngineValue(Object value, int type) {
        super(value, type);
    }
}
