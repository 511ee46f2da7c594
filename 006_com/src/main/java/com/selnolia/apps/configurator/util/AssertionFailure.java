package com.selnolia.apps.configurator.util;

/*
Thrown when an assertion fails.
*/
public class AssertionFailure extends RuntimeException
{
	/*
	Create the exception.
	*/
	AssertionFailure()
	{
	}


	/*
    Create the exception.
    @param m is a message for the exception.
    */
	AssertionFailure(String m)
	{
		// The constructors are package-private, so only classes in this package, such as Assert,
		// can create it.
		super(m);
	}

	/*
    Create the exception.
    @param e is the cause of the exception.
    */
	AssertionFailure(Exception e)
	{
		super(e);
	}
}
