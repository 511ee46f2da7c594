package com.selnolia.apps.configurator.util;

import com.selnolia.api.apps.configurator.ConfiguratorException;

/**
 * Translation exceptions experienced while translating model rules into 
 * their java equivalent.
 */

public class RuleTranslationException extends ConfiguratorException {

    /**
     * Create a new RuleTranslationException.
     */
    public RuleTranslationException() {
        super();
    }

    /**
     * Create a new RuleTranslationException given an error message.
     */
    public RuleTranslationException(String msg) {
        super(msg);
    }

    /**
     * Print a pretty error version of the rule translation
     * exception.
     */
     @Override
	public String toString() {
        // The message is put between two divider lines.
        StringBuffer sb = new StringBuffer();
        sb.append("-----------------------------------------------------\n");
        sb.append(" Failed Translating Model Rule \nReason:");
        sb.append(getMessage());
        sb.append("\n-----------------------------------------------------\n");
        return sb.toString();
    }

     @Override
	public String getMessage() {
        return super.getMessage();
    }
}
