/*
 * Unchecked exception with no-argument, message, and message-with-cause constructors; throwers
 * need not declare it.
 */
package com.selnolia.api.apps.configurator;

public class CastToOptionItemException extends RuntimeException {
	public CastToOptionItemException(){
		
	}
	public CastToOptionItemException(String message){
		super(message);
	}
	public CastToOptionItemException(String message, Throwable reason){
		super(message,reason);
	}

}
