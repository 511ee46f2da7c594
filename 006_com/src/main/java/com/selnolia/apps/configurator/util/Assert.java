package com.selnolia.apps.configurator.util;

/*
Utility class for use when a condition must be met or bad things will happen.
*/
public class Assert
{
	/**
    Throws an exception if the expression is false
    @param expression is the boolean to test; if not true then the exception is thrown
    */
	public static void assertion(boolean expression)
	{
		// Throws an unchecked AssertionFailure, so callers need no throws clause.
		if (expression == false)
			throw new AssertionFailure();
	}

	/**
    Throws an exception if the expression is false
    @param expression is the boolean to test; if not true then the exception is thrown
    @param e is the cause added to the AssertionFailure exception.
    */
	public static void assertion(boolean expression, Exception e)
	{
		// The cause is wrapped so its stack trace stays attached to the failure.
		if (expression == false)
			throw new AssertionFailure(e);
	}

	/**
    Throws an exception if the expression is false
    @param expression is the boolean to test; if not true then the exception is thrown
    @param m is a message to add to the AssertionFailure exception.
    */
	public static void assertion(boolean expression, String m)
	{
		// The message becomes the AssertionFailure's detail message.
		if (expression == false)
			throw new AssertionFailure(m);
	}
}
