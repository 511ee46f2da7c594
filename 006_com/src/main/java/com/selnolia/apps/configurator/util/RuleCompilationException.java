package com.selnolia.apps.configurator.util;

import com.selnolia.api.apps.configurator.ConfiguratorException;

/**
 * This class defines the rule compilation exception thrown when the
 * rule-compiler fails to compile the java file that represents the
 * rule.
 */
public class RuleCompilationException extends ConfiguratorException {

    /**
     * Create a new RuleCompilationException.
     */
    public RuleCompilationException() {
        super();
    }

    /**
     * Create a new RuleCompilationException given an error message.
     */
    public RuleCompilationException(String msg) {
        super(msg);
    }

    /**
     * Utility function to provide details about the rule compilation.
     * @return forms a pretty string representing the error and returns it.
     */
    @Override
    public String toString() {
        // The message is put between two divider lines.
        StringBuffer sb = new StringBuffer();
        sb.append("-----------------------------------------------------\n");
        sb.append(" Failed Compiling Model Rule \nReason:");
        sb.append(getMessage());
        sb.append("\n-----------------------------------------------------\n");
        return sb.toString();
    }

    @Override
	public String getMessage() {
        return super.getMessage();
    }
}
