package com.selnolia.dcm.core;

import com.selnolia.api.exception.ICCException;

/**
 * ServerUnavailableException is thrown when the component-accessor
 * experiences problems with retrieving the instance of
 * the server.
 */
public class ServerUnavailableException extends ICCException {

      /**
       * Thrown when the server instance cannot be retrieved; all constructors delegate to
       * ICCException.
       */
      public ServerUnavailableException (String message) {
	    super (message);
      }

      public ServerUnavailableException (String message, Exception exception) {
	    super (message, exception);
      }
      
      public ServerUnavailableException (Exception exception) {
            super (exception);
      }
} // public class ServerUnavailableException extends ICCException {
