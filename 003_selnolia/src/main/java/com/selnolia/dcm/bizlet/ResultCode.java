/*
 * Defines a fixed family of named result codes compared by identity. Each constructor call,
 * including from subclasses, registers the new instance in a shared static set that getResultCodes
 * exposes.
 */
package com.selnolia.dcm.bizlet;

import java.util.HashSet;
import java.util.Set;

public class ResultCode {

    /**
     * Must be declared before the constants, since static initializers run in textual order and
     * the constructors add to this set.
     */
    private static final Set m_privateValues = new HashSet();

    public static final ResultCode SUCCESS = new ResultCode ("Success");
    public static final ResultCode PARAMETER_FAILURE = new ResultCode ("ParameterFailure");
    public static final ResultCode BIZLET_EXCEPTION = new ResultCode ("BizletException");

    private final String m_name;

    protected ResultCode (String name) {
	this.m_name = name;
	m_privateValues.add (this);
    }

    public static Set getResultCodes () {
	// Returns the registry itself, so a caller's changes affect it.
	return m_privateValues;
    }

    public String toString () {
	return m_name;
    }


    /**
     * Final and delegating to Object, so two codes are equal only when they are the same instance.
     */
    public final boolean equals (Object that) {
	return super.equals (that);
    }

    public final int hashCode () {
	return super.hashCode();
    }

}
