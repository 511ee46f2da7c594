/*
 * Subclass of MessagingException whose constructors hand any message and cause straight to
 * MessagingException, so callers can catch it on its own.
 */
package com.selnolia.dcm.messaging;

public class LoginInvalidException extends MessagingException
{
	public LoginInvalidException() {
		
	}
	public LoginInvalidException(String message)
	{
		super(message);
	}

	public LoginInvalidException(Exception exception)
	{
		super(exception);
	}

	public LoginInvalidException(String message, Exception exception)
	{
		super(message,exception);
	}


}
