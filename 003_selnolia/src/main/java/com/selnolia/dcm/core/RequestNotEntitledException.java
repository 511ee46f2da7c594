/*
 * Adds no behaviour of its own: each constructor passes its message, its cause, or both straight
 * to ICCException.
 */
package com.selnolia.dcm.core;

import com.selnolia.api.exception.ICCException;

public class RequestNotEntitledException extends ICCException {

	public RequestNotEntitledException() {
	}

	public RequestNotEntitledException(String message) {
		super(message);
	}

	public RequestNotEntitledException(Exception e) {
		super(e);
	}

	public RequestNotEntitledException(String message, Exception e) {
		super(message, e);
	}
} // public class RequestNotEntitledException extends ICCException {
